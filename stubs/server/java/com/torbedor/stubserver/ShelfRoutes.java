package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

/**
 * The bookshelf's requests: sign-in state, recommendations, the user's cloud shelf and a book's
 * detail with its chapters (no text for a chapter the user has not bought). Data: data/shelf.json
 * (sign-in days per user, recommendation settings), data/books.json (books and chapters), the
 * users' cloud shelves in data/account.json.
 */
final class ShelfRoutes {

    static void register(StubServer s) {
        s.route("/api/shelf/sign", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            JsonObject body = new JsonObject();
            if (user.isEmpty()) {
                body.addProperty("need_login", true);
                body.addProperty("tip", "登录后签到，领取阅读奖励");
                return StubServer.Response.json(AccountRoutes.ok(body));
            }
            JsonObject sign = signOf(s, user);
            Set<LocalDate> days = new HashSet<>();
            for (JsonElement e : sign.getAsJsonArray("dates")) {
                days.add(LocalDate.parse(e.getAsString()));
            }
            LocalDate today = LocalDate.now();
            boolean signedToday = days.contains(today);
            int continuous = 0;
            for (LocalDate d = signedToday ? today : today.minusDays(1); days.contains(d); d = d.minusDays(1)) {
                continuous++;
            }
            int bonusDays = s.data.getAsJsonObject("shelf").get("sign_bonus_days").getAsInt();
            body.addProperty("need_login", false);
            body.addProperty("signed_today", signedToday);
            body.addProperty("continuous_days", continuous);
            body.addProperty("gold", sign.get("gold").getAsInt());
            body.addProperty("tip", "再签 " + (bonusDays - continuous % bonusDays) + " 天可得连签奖励");
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/shelf/recommend", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            Set<String> onShelf = new HashSet<>();
            String bids = req.param("bids");
            if (bids != null && !bids.isEmpty()) {
                for (String id : bids.split(",")) onShelf.add(id.trim());
            }
            JsonObject settings = s.data.getAsJsonObject("shelf").getAsJsonObject("recommend");
            int size = settings.get("size").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement e : books(s)) {
                JsonObject b = e.getAsJsonObject();
                if (list.size() >= size) break;
                if (!b.get("recommend").getAsBoolean() || onShelf.contains(b.get("id").getAsString())) continue;
                list.add(summary(b));
            }
            JsonObject body = new JsonObject();
            body.addProperty("title", settings.get("title").getAsString());
            body.add("books", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/shelf/cloud", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            if (user.isEmpty()) {
                return StubServer.Response.json(AccountRoutes.error(50001, "请先登录"));
            }
            JsonArray list = new JsonArray();
            for (JsonElement id : AccountRoutes.cloud(s, user)) {
                JsonObject b = book(s, id.getAsInt());
                if (b != null) list.add(summary(b));
            }
            JsonObject body = new JsonObject();
            body.add("books", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/book/detail", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            JsonObject b = book(s, parseInt(req.param("bid")));
            if (b == null) {
                return StubServer.Response.json(AccountRoutes.error(40004, "书籍不存在"));
            }
            if (!user.isEmpty()) {
                JsonArray cloud = AccountRoutes.cloud(s, user);
                boolean has = false;
                for (JsonElement id : cloud) has |= id.getAsInt() == b.get("id").getAsInt();
                if (!has) cloud.add(b.get("id").getAsInt());
            }
            // a chapter the user may not have comes without its text, with the reason (TtsRoutes.lockedFor)
            JsonObject detail = b.deepCopy();
            JsonArray chapters = detail.getAsJsonArray("chapters");
            for (int i = 0; i < chapters.size(); i++) {
                int locked = TtsRoutes.lockedFor(s, b, i, user);
                if (locked != 0) {
                    chapters.get(i).getAsJsonObject().remove("content");
                    chapters.get(i).getAsJsonObject().addProperty("fee_type", locked);
                }
            }
            return StubServer.Response.json(AccountRoutes.ok(detail));
        });
    }

    /** The user's sign-in record; "signed_days_ago" of the data becomes dates the first time. */
    private static JsonObject signOf(StubServer s, String user) {
        JsonObject all = s.data.getAsJsonObject("shelf").getAsJsonObject("sign");
        JsonObject sign = all.getAsJsonObject(user);
        if (sign == null) {
            sign = new JsonObject();
            sign.addProperty("gold", 0);
            all.add(user, sign);
        }
        if (!sign.has("dates")) {
            JsonArray dates = new JsonArray();
            if (sign.has("signed_days_ago")) {
                for (JsonElement e : sign.getAsJsonArray("signed_days_ago")) {
                    dates.add(LocalDate.now().minusDays(e.getAsInt()).toString());
                }
            }
            sign.add("dates", dates);
        }
        return sign;
    }

    private static JsonArray books(StubServer s) {
        return s.data.getAsJsonObject("books").getAsJsonArray("books");
    }

    private static JsonObject book(StubServer s, int id) {
        for (JsonElement e : books(s)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject summary(JsonObject b) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "author", "desc", "free_activity"}) {
            o.add(k, b.get(k));
        }
        return o;
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
