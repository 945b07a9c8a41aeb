package com.idejian.LangYRead.mine;

import android.accounts.NetworkErrorException;

import com.idejian.LangYRead.model.MineData;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Loads the mine tab's data of the signed-in user (/api/mine/data, signed) and tells the callback
 * on a background thread: the data, or the failure (a {@link JSONCodeException} for a server code,
 * a {@link NetworkErrorException} when no answer came).
 */
public class MeDataFetcher {

    public interface MeDataCallback {
        void onSuccess(MineData data);

        void onFail(Exception e);
    }

    private final MeDataCallback mCallback;

    public MeDataFetcher(MeDataCallback callback) {
        mCallback = callback;
    }

    public void fetch() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (event != HttpChannel.EVENT_DATA) {
                mCallback.onFail(new NetworkErrorException(String.valueOf(obj)));
                return;
            }
            MineData data;
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                int code = json.getInt("code");
                if (code != 0) {
                    mCallback.onFail(new JSONCodeException(code, json.optString("msg")));
                    return;
                }
                data = MineData.parse(json.getJSONObject("body"));
            } catch (Exception e) {
                mCallback.onFail(e);
                return;
            }
            mCallback.onSuccess(data);
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_MINE_DATA));
    }
}
