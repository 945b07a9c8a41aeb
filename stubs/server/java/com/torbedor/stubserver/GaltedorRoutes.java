package com.torbedor.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The ad SDK's download server: serves the package archive and the icon of each app in
 * data/galtedor.json ("apps", keyed by package name) and counts the archive downloads.
 */
final class GaltedorRoutes {

    static void register(StubServer s) {
        s.route("/galtedor/apk", req -> file(s, req, "apk", "application/vnd.android.package-archive"));
        s.route("/galtedor/icon", req -> file(s, req, "icon", "image/png"));
    }

    private static StubServer.Response file(StubServer s, StubServer.Request req, String kind, String type) throws Exception {
        JsonObject apps = s.data.getAsJsonObject("galtedor").getAsJsonObject("apps");
        String pkg = req.param("pkg");
        if (pkg == null || !apps.has(pkg)) {
            return new StubServer.Response(404, "text/plain", ("no app " + pkg).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject app = apps.getAsJsonObject(pkg);
        byte[] bytes = Files.readAllBytes(StubServer.dataDir().resolve(app.get(kind).getAsString()));
        if (kind.equals("apk")) {
            app.addProperty("downloads", app.get("downloads").getAsInt() + 1);
        }
        return new StubServer.Response(200, type, bytes);
    }
}
