package com.torbedor.stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

/**
 * The mine tab's and the settings' requests (all signed per user): the user's profile and avatar,
 * the tab's data (reading time, VIP state, vouchers, balance), the message count, the reading time
 * upload, the personalised recommendation switch and the app's latest version. Data: data/mine.json (per user), the avatars
 * in data/mine/. VIP is never bought here (the purchase stand-in answers unpaid).
 */
final class MineRoutes {

    static void register(StubServer s) {
        s.route("/api/account/info", req -> {
            JsonObject u = user(s, req);
            if (u == null) return denied(s, req);
            JsonObject user = AccountRoutes.findUser(s, req.param("usr"));
            JsonObject body = new JsonObject();
            body.addProperty("nick", user.get("nick").getAsString());
            body.addProperty("avatar", s.baseUrl() + "/api/mine/avatar?id=" + req.param("usr"));
            body.addProperty("avatar_frame", u.get("avatar_frame").getAsString());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/mine/avatar", req -> {
            JsonObject u = s.data.getAsJsonObject("mine").getAsJsonObject("users").getAsJsonObject(String.valueOf(req.param("id")));
            if (u == null) {
                return new StubServer.Response(404, "text/plain", "no avatar".getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Response(200, "image/png", Files.readAllBytes(StubServer.dataDir().resolve(u.get("avatar").getAsString())));
        });

        s.route("/api/mine/data", req -> {
            JsonObject u = user(s, req);
            if (u == null) return denied(s, req);
            long today = todayMinutes(u);
            JsonObject time = new JsonObject();
            time.addProperty("todayTime", today);
            time.addProperty("totalTime", u.get("read_total_minutes").getAsLong() + today);
            JsonObject body = new JsonObject();
            body.add("readTime", time);
            body.add("vipInfo", entry(s, "VIP会员：未开通", "/h5/vip"));
            body.add("voucherInfo", entry(s, "代金券 " + u.get("vouchers").getAsInt() + " 张", "/h5/vouchers"));
            body.add("rechargeInfo", entry(s, "余额 " + u.get("balance").getAsInt() + " 阅币 · 充值", "/h5/recharge"));
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/mine/msg_num", req -> {
            JsonObject u = user(s, req);
            if (u == null) return denied(s, req);
            JsonObject body = new JsonObject();
            body.addProperty("total", u.get("messages").getAsInt());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        // Today's reading seconds as the app counts them; the last upload of the day counts.
        s.route("/api/mine/task", req -> {
            JsonObject u = user(s, req);
            if (u == null) return denied(s, req);
            long seconds;
            try {
                seconds = Long.parseLong(req.param("read_time"));
            } catch (Exception e) {
                return StubServer.Response.json(AccountRoutes.error(40000, "read_time"));
            }
            u.addProperty("read_day", LocalDate.now().toString());
            u.addProperty("read_today_seconds", Math.max(0, seconds));
            return StubServer.Response.json(AccountRoutes.ok(new JsonObject()));
        });

        // The latest version of the app (the settings' update check).
        s.route("/api/app/version", req -> {
            JsonObject v = s.data.getAsJsonObject("mine").getAsJsonObject("app_version").deepCopy();
            v.addProperty("url", s.baseUrl() + v.get("url").getAsString());
            return StubServer.Response.json(AccountRoutes.ok(v));
        });

        s.route("/api/mine/recommend", req -> {
            JsonObject u = user(s, req);
            if (u == null) return denied(s, req);
            if ("update".equals(req.param("act"))) {
                String status = req.param("status");
                if (!"open".equals(status) && !"closed".equals(status)) {
                    return StubServer.Response.json(AccountRoutes.error(40000, "设置失败，状态无效"));
                }
                u.addProperty("recommend", status);
            } else if (!"get".equals(req.param("act"))) {
                return StubServer.Response.json(AccountRoutes.error(40000, "act"));
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", u.get("recommend").getAsString());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });
    }

    /** The signed user's record, or null (a bad signature or a guest: see {@link #denied}). */
    private static JsonObject user(StubServer s, StubServer.Request req) throws Exception {
        String user = AccountRoutes.signedUser(s, req);
        if (user == null || user.isEmpty()) return null;
        JsonObject users = s.data.getAsJsonObject("mine").getAsJsonObject("users");
        if (!users.has(user)) {
            JsonObject u = new JsonObject();
            u.addProperty("avatar", "mine/avatar-reader02.png");
            u.addProperty("avatar_frame", "");
            u.addProperty("read_total_minutes", 0);
            u.addProperty("vouchers", 0);
            u.addProperty("balance", 0);
            u.addProperty("messages", 0);
            u.addProperty("recommend", "open");
            users.add(user, u);
        }
        return users.getAsJsonObject(user);
    }

    private static StubServer.Response denied(StubServer s, StubServer.Request req) throws Exception {
        if (AccountRoutes.signedUser(s, req) == null) {
            return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
        }
        return StubServer.Response.json(AccountRoutes.error(50001, "请先登录"));
    }

    private static long todayMinutes(JsonObject u) {
        if (!u.has("read_day") || !LocalDate.now().toString().equals(u.get("read_day").getAsString())) return 0;
        return u.get("read_today_seconds").getAsLong() / 60;
    }

    private static JsonObject entry(StubServer s, String desc, String path) {
        JsonObject o = new JsonObject();
        o.addProperty("desc", desc);
        o.addProperty("url", s.baseUrl() + path);
        return o;
    }
}
