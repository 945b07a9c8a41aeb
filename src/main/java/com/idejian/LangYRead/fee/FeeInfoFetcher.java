/*
 * Requests the fee of one chapter of a book over HttpChannel, parses the answer's body into a
 * ChapterFeeInfo, and reports it through IreaderApplication.post. Only onLoadFail and onFeeInfo
 * are called here. A non-data event, a missing or nonzero code, or any parse error all end in
 * onLoadFail.
 */
package com.idejian.LangYRead.fee;

import com.torbedor.iReader.read.ui.bean.ChapterFeeInfo;
import com.torbedor.iReader.task.TaskRsp;
import com.torbedor.iReader.task.gold.task.GoldTaskRsp;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/** Fetches a chapter fee for the user from the server. */
public class FeeInfoFetcher {

    /** The answer. */
    public interface Callback {
        void onLoadFail();

        void onFeeInfo(ChapterFeeInfo fee);

        void onGoldTask(GoldTaskRsp goldTaskRsp);

        void onTask(TaskRsp rsp);
    }

    public void fetch(String bookId, String chapterId, final Callback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            ChapterFeeInfo fee = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    // A missing code counts as -1, so only an explicit 0 is read as success.
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        fee = new ChapterFeeInfo();
                        fee.feeType = body.optInt("fee_type");
                        // A missing is_free defaults to true, and a missing fee_type to 0.
                        fee.isFree = body.optBoolean("is_free", true);
                    }
                } catch (Exception e) {
                    fee = null;
                }
            }
            // This copies the value into a final local so the posted lambda can capture it.
            final ChapterFeeInfo result = fee;
            IreaderApplication.getInstance().post(() -> {
                if (result == null) {
                    callback.onLoadFail();
                } else {
                    callback.onFeeInfo(result);
                }
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_FEE + "?bid=" + bookId + "&cid=" + chapterId));
    }
}
