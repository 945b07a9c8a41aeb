package com.torbedor.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The ad SDK's config server: /ap/sdk/config?appId=&sdkVersion=&sessionId= answers the config the data
 * keeps for that app ("apsdk.apps"), with a config id made of the app, its revision and the SDK version,
 * and counts each app's fetches ("apsdk.fetches"); a slot's icon and screenshot are addresses of this
 * server, whose /ap/sdk/img serves the images of data/apsdk/.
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
            for (JsonElement e : config.getAsJsonArray("ad_slots")) {
                for (String key : new String[]{"icon", "screenshot"}) {
                    JsonObject slot = e.getAsJsonObject();
                    if (slot.has(key)) slot.addProperty(key, s.baseUrl() + slot.get(key).getAsString());
                }
            }
            answer.addProperty("code", 0);
            answer.add("data", config);
            return StubServer.Response.json(answer);
        });

        s.route("/ap/sdk/img", req -> {
            String name = req.param("name");
            Path file = StubServer.dataDir().resolve("apsdk").resolve(name == null ? "" : name);
            if (name == null || name.contains("/") || !Files.isRegularFile(file)) {
                return new StubServer.Response(404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/png", Files.readAllBytes(file));
        });
    }
}
