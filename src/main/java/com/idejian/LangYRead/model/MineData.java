package com.idejian.LangYRead.model;

import org.json.JSONObject;

/**
 * The mine tab's data from the server: reading time (minutes), VIP state, vouchers and recharge
 * balance, each entry with its page's URL. Starts empty, so its parts are never null.
 */
public class MineData {

    public ReadTime readTime = new ReadTime();
    public Entry vipInfo = new Entry();
    public Entry voucherInfo = new Entry();
    public Entry rechargeInfo = new Entry();

    public static class ReadTime {
        public long todayTime;
        public long totalTime;
    }

    /** One entry of the tab: the text it shows and the page it opens. */
    public static class Entry {
        public String desc = "";
        public String url = "";

        public String getUrl() {
            return url;
        }
    }

    public static MineData parse(JSONObject body) {
        MineData data = new MineData();
        JSONObject time = body.optJSONObject("readTime");
        if (time != null) {
            data.readTime.todayTime = time.optLong("todayTime");
            data.readTime.totalTime = time.optLong("totalTime");
        }
        data.vipInfo = entry(body.optJSONObject("vipInfo"));
        data.voucherInfo = entry(body.optJSONObject("voucherInfo"));
        data.rechargeInfo = entry(body.optJSONObject("rechargeInfo"));
        return data;
    }

    private static Entry entry(JSONObject json) {
        Entry e = new Entry();
        if (json != null) {
            e.desc = json.optString("desc");
            e.url = json.optString("url");
        }
        return e;
    }
}
