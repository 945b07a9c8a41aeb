/*
 * Requests books similar to one book and hands the result to a TTSNetListener. On success it gets
 * a RecommendBean of books plus an optional OtherInfo for "more". Otherwise it gets onFail with a
 * code and message. The listener is called directly from the HTTP event listener, not posted to
 * another thread. Every path calls it exactly once.
 */
package com.idejian.LangYRead.ttsplayer;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches books like the listened one (and a link to more) from the server. */
public class RecommendFetcher {

    public void fetch(String bookId, final TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo> listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        TTSPlayPage.RecommendBean bean = new TTSPlayPage.RecommendBean();
                        JSONArray list = body.optJSONArray("books");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            // getJSONObject throws for a non-object entry, and that turns the
                            // whole answer into onFail(-1, …) instead of skipping the entry.
                            JSONObject o = list.getJSONObject(i);
                            TTSPlayPage.Book b = new TTSPlayPage.Book();
                            // optInt gives 0 when the id is missing or not numeric.
                            b.id = o.optInt("id");
                            b.name = o.optString("name");
                            b.author = o.optString("author");
                            b.url = o.optString("url");
                            bean.books.add(b);
                        }
                        // This stays null when the body has no "more" object, so the listener must
                        // accept a null second argument.
                        TTSPlayPage.OtherInfo other = null;
                        JSONObject more = body.optJSONObject("more");
                        if (more != null) {
                            other = new TTSPlayPage.OtherInfo();
                            other.title = more.optString("title");
                            other.url = more.optString("url");
                        }
                        listener.onSuccess(bean, other);
                        return;
                    }
                    // Passes on the server's nonzero code and msg. The code is -1 when it is
                    // absent.
                    listener.onFail(json.optInt("code", -1), json.optString("msg"));
                    return;
                } catch (Exception e) {
                    listener.onFail(-1, String.valueOf(e));
                    return;
                }
            }
            // Reached only for non-data events, with the event's payload as the message.
            listener.onFail(-1, String.valueOf(obj));
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_SIMILAR + "?bid=" + bookId));
    }
}
