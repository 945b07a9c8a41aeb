package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The sign-in service's and the account's requests: login by user name (a new session token), and
 * the check of the signed parameters (usr, timestamp, sign = md5 of the sorted parameters + token)
 * that the per-user requests carry. Data: data/account.json (users, sessions).
 */
final class AccountRoutes {

    /** Answer code of a request whose signature does not match the user's session. */
    static final int CODE_SESSION_INVALID = 50000;

    static void register(StubServer s) {
        s.route("/api/account/login", req -> {
            JsonObject user = findUser(s, req.param("name"));
            if (user == null) {
                return StubServer.Response.json(error(40001, "用户不存在"));
            }
            String id = user.get("id").getAsString();
            String token = UUID.randomUUID().toString().replace("-", "");
            account(s).getAsJsonObject("sessions").addProperty(id, token);
            JsonObject body = new JsonObject();
            body.addProperty("userName", id);
            body.addProperty("nick", user.get("nick").getAsString());
            body.addProperty("token", token);
            return StubServer.Response.json(ok(body));
        });
    }

    static JsonObject account(StubServer s) {
        return s.data.getAsJsonObject("account");
    }

    static JsonObject findUser(StubServer s, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : account(s).getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user a signed request is from: "" for a guest (no usr), null when the signature does not
     * match the user's session.
     */
    static String signedUser(StubServer s, StubServer.Request req) throws Exception {
        String usr = req.param("usr");
        if (usr == null || usr.isEmpty()) {
            return "";
        }
        JsonElement token = account(s).getAsJsonObject("sessions").get(usr);
        String sign = req.param("sign");
        if (token == null || sign == null) {
            return null;
        }
        Map<String, String> params = new TreeMap<>(req.params);
        params.remove("sign");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        sb.append(token.getAsString());
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString().equals(sign) ? usr : null;
    }

    /** The user's cloud shelf (book ids). */
    static JsonArray cloud(StubServer s, String user) {
        JsonObject u = findUser(s, user);
        if (!u.has("cloud")) {
            u.add("cloud", new JsonArray());
        }
        return u.getAsJsonArray("cloud");
    }

    static JsonObject ok(JsonElement body) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        o.add("body", body);
        return o;
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
