package com.idejian.LangYRead.model;

import org.json.JSONObject;

/**
 * The shelf's sign-in state, as the server answers it.
 */
public class SignData {
    /** Nobody is logged in: the sign-in needs a login first. */
    public boolean needLogin;
    public boolean signedToday;
    /** Days signed in a row, up to today (or yesterday when today is not signed yet). */
    public int continuousDays;
    public int gold;
    public String tip;
    /** When it was loaded (ms). */
    public long loadTime;

    public static SignData parse(JSONObject body) {
        SignData data = new SignData();
        data.needLogin = body.optBoolean("need_login");
        data.signedToday = body.optBoolean("signed_today");
        data.continuousDays = body.optInt("continuous_days");
        data.gold = body.optInt("gold");
        data.tip = body.optString("tip");
        data.loadTime = System.currentTimeMillis();
        return data;
    }
}
