package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The listening page's requests: a book's listening terms (fee chapters, VIP, forbidden) and its
 * chapters' names, a chapter's fee for the user (nothing is ever bought), the VIP offer, the user's
 * listening config, similar books, one chapter's text and the user's reading position kept on the server.
 * Data: data/tts.json (terms per book, users, positions), books and chapters in data/books.json.
 */
final class TtsRoutes {

    static void register(StubServer s) {
        s.route("/api/tts/book", req -> {
            JsonObject b = book(s, req);
            if (b == null) return StubServer.Response.json(AccountRoutes.error(40004, "书籍不存在"));
            JsonObject terms = terms(s, b);
            JsonObject body = new JsonObject();
            body.addProperty("fee_from", terms.has("fee_from") ? terms.get("fee_from").getAsInt() : -1);
            body.addProperty("vip_book", terms.has("vip_book") && terms.get("vip_book").getAsBoolean());
            body.addProperty("tts_forbidden", terms.has("tts_forbidden") && terms.get("tts_forbidden").getAsBoolean());
            body.addProperty("vip_user", isVip(s, AccountRoutes.signedUser(s, req)));
            JsonArray names = new JsonArray();
            for (JsonElement c : b.getAsJsonArray("chapters")) names.add(c.getAsJsonObject().get("name"));
            body.add("chapters", names);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/fee", req -> {
            JsonObject b = book(s, req);
            if (b == null) return StubServer.Response.json(AccountRoutes.error(40004, "书籍不存在"));
            JsonObject terms = terms(s, b);
            int chapter = parseInt(req.param("cid")) - 1;
            boolean vipUser = isVip(s, AccountRoutes.signedUser(s, req));
            boolean vipBook = terms.has("vip_book") && terms.get("vip_book").getAsBoolean();
            int feeFrom = terms.has("fee_from") ? terms.get("fee_from").getAsInt() : -1;
            boolean feeChapter = feeFrom >= 0 && chapter >= feeFrom;
            JsonObject body = new JsonObject();
            body.addProperty("fee_type", vipBook ? 2 : feeChapter ? 1 : 0);
            body.addProperty("is_free", vipBook ? vipUser : !feeChapter);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/vip", req -> {
            JsonObject b = book(s, req);
            if (b == null) return StubServer.Response.json(AccountRoutes.error(40004, "书籍不存在"));
            JsonObject terms = terms(s, b);
            boolean vipBook = terms.has("vip_book") && terms.get("vip_book").getAsBoolean();
            JsonObject body = new JsonObject();
            body.addProperty("v_buy", vipBook ? 1 : 0);
            body.addProperty("is_vip_user", isVip(s, AccountRoutes.signedUser(s, req)));
            body.addProperty("is_vip_book", vipBook);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/config", req -> {
            JsonObject user = user(s, AccountRoutes.signedUser(s, req));
            JsonObject body = new JsonObject();
            body.addProperty("today_coin", user == null ? 0 : user.get("today_coin").getAsInt());
            body.addProperty("tts_time", user == null ? 0 : user.get("tts_time").getAsLong());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/similar", req -> {
            JsonObject b = book(s, req);
            if (b == null) return StubServer.Response.json(AccountRoutes.error(40004, "书籍不存在"));
            JsonArray list = new JsonArray();
            for (JsonElement e : books(s)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("id").getAsInt() == b.get("id").getAsInt() || !o.has("recommend") || !o.get("recommend").getAsBoolean()) continue;
                JsonObject item = new JsonObject();
                item.add("id", o.get("id"));
                item.add("name", o.get("name"));
                item.add("author", o.get("author"));
                item.addProperty("url", s.baseUrl() + "/zybook3/u/p/gotoRead.php?bookId=" + o.get("id").getAsInt());
                list.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("books", list);
            body.add("more", s.data.getAsJsonObject("tts").get("more"));
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/tts/chapter", req -> {
            JsonObject b = book(s, req);
            int chapter = parseInt(req.param("cid")) - 1;
            JsonArray chapters = b == null ? null : b.getAsJsonArray("chapters");
            if (chapters == null || chapter < 0 || chapter >= chapters.size()) {
                return StubServer.Response.json(AccountRoutes.error(40004, "章节不存在"));
            }
            if (lockedFor(s, b, chapter, AccountRoutes.signedUser(s, req)) != 0) {
                return StubServer.Response.json(AccountRoutes.error(40003, "章节未购买"));
            }
            return StubServer.Response.json(AccountRoutes.ok(chapters.get(chapter).deepCopy()));
        });

        s.route("/api/cloud/position", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "请先登录"));
            }
            JsonObject positions = s.data.getAsJsonObject("tts").getAsJsonObject("positions").getAsJsonObject(user);
            JsonObject body = new JsonObject();
            String bid = String.valueOf(parseInt(req.param("bid")));
            body.addProperty("position", positions != null && positions.has(bid) ? positions.get(bid).getAsString() : "");
            return StubServer.Response.json(AccountRoutes.ok(body));
        });
    }

    /**
     * Why the user may not have the chapter's text (zero-based): 1 a fee chapter (never bought here),
     * 2 a VIP book's chapter for a user who is not VIP; 0 when the user may have it.
     */
    static int lockedFor(StubServer s, JsonObject book, int chapter, String user) {
        JsonObject terms = terms(s, book);
        int feeFrom = terms.has("fee_from") ? terms.get("fee_from").getAsInt() : -1;
        if (feeFrom >= 0 && chapter >= feeFrom) return 1;
        boolean vipBook = terms.has("vip_book") && terms.get("vip_book").getAsBoolean();
        return vipBook && !isVip(s, user) ? 2 : 0;
    }

    private static JsonArray books(StubServer s) {
        return s.data.getAsJsonObject("books").getAsJsonArray("books");
    }

    private static JsonObject book(StubServer s, StubServer.Request req) {
        int id = parseInt(req.param("bid"));
        for (JsonElement e : books(s)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject terms(StubServer s, JsonObject book) {
        JsonObject t = s.data.getAsJsonObject("tts").getAsJsonObject("books").getAsJsonObject(book.get("id").getAsString());
        return t == null ? new JsonObject() : t;
    }

    private static JsonObject user(StubServer s, String user) {
        return user == null || user.isEmpty() ? null : s.data.getAsJsonObject("tts").getAsJsonObject("users").getAsJsonObject(user);
    }

    private static boolean isVip(StubServer s, String user) {
        JsonObject u = user(s, user);
        return u != null && u.get("vip").getAsBoolean();
    }

    private static int parseInt(String v) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
