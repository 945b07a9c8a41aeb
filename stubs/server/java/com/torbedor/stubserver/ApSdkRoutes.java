package com.torbedor.stubserver;

import com.google.gson.JsonObject;

/**
 * The ad SDK's config server: /ap/sdk/config?appId=&sdkVersion=&sessionId= answers the config the data
 * keeps for that app ("apsdk.apps"), with a config id made of the app, its revision and the SDK version,
 * and counts each app's fetches ("apsdk.fetches").
 */
final class ApSdkRoutes {

    static void register(StubServer s) {
        s.route("/ap/sdk/config", req -> {
            JsonObject area = s.data.getAsJsonObject("apsdk");
            String appId = req.param("appId");
            JsonObject app = appId == null ? null : area.getAsJsonObject("apps").getAsJsonObject(appId);
            JsonObject answer = new JsonObject();
            if (app == null) {
                answer.addProperty("code", 404);
                answer.addProperty("msg", "no config for app " + appId);
                return StubServer.Response.json(answer);
            }
            JsonObject fetches = area.getAsJsonObject("fetches");
            int count = fetches.has(appId) ? fetches.get(appId).getAsInt() + 1 : 1;
            fetches.addProperty(appId, count);

            JsonObject config = app.deepCopy();
            config.remove("revision");
            String sdkVersion = req.param("sdkVersion") == null ? "" : req.param("sdkVersion");
            config.addProperty("config_id", appId + "-r" + app.get("revision").getAsInt() + "-" + sdkVersion);
            config.addProperty("app_id", appId);
            config.addProperty("sdk_version", sdkVersion);
            config.addProperty("fetch_count", count);
            answer.addProperty("code", 0);
            answer.add("data", config);
            return StubServer.Response.json(answer);
        });
    }
}
