package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/**
 * The listening privileges and free listening time: a user's privileges (with their end times),
 * the free-time tactic, the one-time grant (once per "once_give_days"), the first-day and daily
 * grants (once a day), the privilege page; and the novel recommendations with each book's page.
 * Data: data/privilege.json (tactic, users' privileges and grant records), data/books.json and the
 * users' cloud shelves in data/account.json.
 */
final class PrivilegeRoutes {

    static void register(StubServer s) {
        s.route("/api/privilege/list", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) return invalid();
            JsonArray list = new JsonArray();
            JsonObject u = user.isEmpty() ? null : userOf(s, user);
            if (u != null) {
                for (JsonElement e : u.getAsJsonArray("privileges")) {
                    JsonObject p = e.getAsJsonObject();
                    if (!p.has("effective_time")) {
                        p.addProperty("effective_time", String.valueOf(System.currentTimeMillis()
                                + p.get("ends_in_minutes").getAsLong() * 60000L));
                    }
                    JsonObject o = p.deepCopy();
                    o.remove("ends_in_minutes");
                    o.addProperty("fname", user);
                    list.add(o);
                }
            }
            JsonObject body = new JsonObject();
            body.add("list", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/privilege/page", req -> html("免费听书特权",
                "开通后畅听全部章节（" + req.param("type") + "，套餐 " + req.param("package_id") + "）"));

        s.route("/api/tts/tactic", req -> {
            if (AccountRoutes.signedUser(s, req) == null) return invalid();
            return StubServer.Response.json(AccountRoutes.ok(data(s).getAsJsonObject("tactic").deepCopy()));
        });

        s.route("/api/tts/give/once", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) return invalid();
            if (user.isEmpty()) return StubServer.Response.json(AccountRoutes.error(50001, "请先登录"));
            JsonObject u = userOf(s, user);
            long now = System.currentTimeMillis();
            long days = data(s).get("once_give_days").getAsLong();
            boolean give = !u.has("once_given") || now - u.get("once_given").getAsLong() >= days * 86400000L;
            if (give) u.addProperty("once_given", now);
            JsonObject body = new JsonObject();
            body.addProperty("status", give);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/give/today", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) return invalid();
            if (user.isEmpty()) return StubServer.Response.json(AccountRoutes.error(50001, "请先登录"));
            String tactic = data(s).getAsJsonObject("tactic").get("param_tactic_id").getAsString();
            if (!tactic.equals(req.param("id"))) return StubServer.Response.json(AccountRoutes.error(40001, "策略不存在"));
            JsonArray days = dailyOf(s, user);
            String today = LocalDate.now().toString();
            boolean first = days.size() == 0;
            boolean given = false;
            for (JsonElement d : days) given |= d.getAsString().equals(today);
            if (!given) days.add(today);
            JsonObject body = new JsonObject();
            body.addProperty("status", !given);
            body.addProperty("firstDayGiftTime", first ? data(s).get("first_day_gift_minutes").getAsInt() : 0);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/recommend/novel", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) return invalid();
            Set<Integer> cloud = new HashSet<>();
            if (!user.isEmpty()) {
                for (JsonElement id : AccountRoutes.cloud(s, user)) cloud.add(id.getAsInt());
            }
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonObject("books").getAsJsonArray("books")) {
                JsonObject b = e.getAsJsonObject();
                if (!b.get("recommend").getAsBoolean() || cloud.contains(b.get("id").getAsInt())) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "name", "author", "desc"}) o.add(k, b.get(k));
                o.addProperty("url", s.baseUrl() + "/api/book/page?bid=" + b.get("id").getAsInt());
                list.add(o);
            }
            JsonObject body = new JsonObject();
            body.addProperty("is_show", list.size() > 0);
            body.add("books", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/book/page", req -> {
            for (JsonElement e : s.data.getAsJsonObject("books").getAsJsonArray("books")) {
                JsonObject b = e.getAsJsonObject();
                if (String.valueOf(b.get("id").getAsInt()).equals(req.param("bid"))) {
                    return html(b.get("name").getAsString(), b.get("author").getAsString() + "：" + b.get("desc").getAsString());
                }
            }
            return new StubServer.Response(404, "text/plain", "no book".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JsonObject data(StubServer s) {
        return s.data.getAsJsonObject("privilege");
    }

    /** The user's record, made empty the first time. */
    private static JsonObject userOf(StubServer s, String user) {
        JsonObject users = data(s).getAsJsonObject("users");
        if (!users.has(user)) {
            JsonObject u = new JsonObject();
            u.add("privileges", new JsonArray());
            users.add(user, u);
        }
        return users.getAsJsonObject(user);
    }

    /** The days the user got a daily grant; "daily_days_ago" of the data becomes dates the first time. */
    private static JsonArray dailyOf(StubServer s, String user) {
        JsonObject u = userOf(s, user);
        if (!u.has("daily_dates")) {
            JsonArray dates = new JsonArray();
            if (u.has("daily_days_ago")) {
                for (JsonElement e : u.getAsJsonArray("daily_days_ago")) {
                    dates.add(LocalDate.now().minusDays(e.getAsInt()).toString());
                }
            }
            u.add("daily_dates", dates);
        }
        return u.getAsJsonArray("daily_dates");
    }

    private static StubServer.Response invalid() {
        return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
    }

    private static StubServer.Response html(String title, String text) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
