package com.idejian.LangYRead.fetcher;

import com.idejian.LangYRead.model.SignData;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Loads the shelf's sign-in state from the server (/api/shelf/sign, signed per user) into
 * {@link SignManager}.
 */
public class ShelfSignFetcher {

    public interface SignCallback {
        /** The sign data, or null when it could not be loaded. */
        void onResult(SignData item);
    }

    /** The sign data loaded for the current account, or null when none has loaded. */
    public SignData getSignData() {
        return SignManager.getInstance().getSignData();
    }

    /**
     * Loads the sign data and tells the callback (on a background thread). Unless
     * {@code forceNet}, data already loaded today is answered without asking the server.
     */
    public void load(SignCallback callback, boolean forceNet) {
        SignData cached = getSignData();
        if (!forceNet && cached != null && cached.loadTime >= DATE.getTodayStartTime()) {
            callback.onResult(cached);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            SignData data = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        data = SignData.parse(json.getJSONObject("body"));
                        SignManager.getInstance().setSignData(data);
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            callback.onResult(data);
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SHELF_SIGN));
    }
}
