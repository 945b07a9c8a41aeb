package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The cloud shelf's requests ("我的书籍"): the sync of the user's cloud books (the cloud shelves of
 * data/account.json, with the time each book came onto it kept in data/cloud.json), deleting one,
 * whether a book is the user's, the purchased albums (paged) and the reserved books. Data:
 * data/cloud.json (album catalogue, purchases and reservations per user), data/books.json.
 */
final class CloudRoutes {

    private static final int CODE_NEED_LOGIN = 50001;

    static void register(StubServer s) {
        s.route("/api/cloud/sync", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            long since = parseLong(req.param("since"));
            int page = Math.max(1, (int) parseLong(req.param("page")));
            int size = Math.max(1, (int) parseLong(req.param("pageSize")));
            JsonArray changed = new JsonArray();
            JsonArray cloud = AccountRoutes.cloud(s, user);
            for (JsonElement id : cloud) {
                long time = timeOf(s, user, id.getAsInt());
                JsonObject b = book(s, id.getAsInt());
                if (b != null && time > since) {
                    JsonObject o = new JsonObject();
                    o.add("id", b.get("id"));
                    o.add("name", b.get("name"));
                    o.add("author", b.get("author"));
                    o.addProperty("time", time);
                    changed.add(o);
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < changed.size() && i < page * size; i++) {
                list.add(changed.get(i));
            }
            JsonObject body = new JsonObject();
            body.addProperty("total", cloud.size());
            body.add("books", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/cloud/delete", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            String bid = req.param("bid");
            JsonArray cloud = AccountRoutes.cloud(s, user);
            for (int i = 0; i < cloud.size(); i++) {
                if (cloud.get(i).getAsString().equals(bid)) {
                    cloud.remove(i);
                    times(s, user).remove(bid);
                    return StubServer.Response.json(AccountRoutes.ok(new JsonObject()));
                }
            }
            return StubServer.Response.json(AccountRoutes.error(40004, "书籍不在云书架"));
        });

        s.route("/api/cloud/asset/exist", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            String bid = req.param("bookId");
            boolean mine = false;
            for (JsonElement id : AccountRoutes.cloud(s, user)) {
                mine |= id.getAsString().equals(bid);
            }
            for (JsonElement r : reserves(s, user)) {
                JsonObject o = r.getAsJsonObject();
                mine |= o.get("id").getAsString().equals(bid) && o.get("isShelf").getAsBoolean();
            }
            JsonObject o = AccountRoutes.ok(new JsonObject());
            o.addProperty("mes", mine && book(s, (int) parseLong(bid)) != null);
            return StubServer.Response.json(o);
        });

        s.route("/api/cloud/album/list", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            int page = Math.max(1, (int) parseLong(req.param("page")));
            int size = cloud(s).get("album_page_size").getAsInt();
            JsonArray bought = cloud(s).getAsJsonObject("purchased").getAsJsonArray(user);
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; bought != null && i < bought.size() && i < page * size; i++) {
                JsonObject p = bought.get(i).getAsJsonObject();
                for (JsonElement a : cloud(s).getAsJsonArray("albums")) {
                    if (a.getAsJsonObject().get("id").equals(p.get("id"))) {
                        JsonObject o = a.getAsJsonObject().deepCopy();
                        o.add("time", p.get("time"));
                        list.add(o);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("list", list);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/cloud/reserve", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            JsonObject body = new JsonObject();
            body.add("tipMessage", cloud(s).get("reserve_tip"));
            body.add("bookList", reserves(s, user).deepCopy());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/cloud/reserve/cancel", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return needLogin(user);
            }
            JsonArray list = reserves(s, user);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAsJsonObject().get("id").getAsString().equals(req.param("id"))) {
                    list.remove(i);
                    return StubServer.Response.json(AccountRoutes.ok(new JsonObject()));
                }
            }
            return StubServer.Response.json(AccountRoutes.error(40004, "没有这条预约"));
        });
    }

    private static StubServer.Response needLogin(String user) {
        return StubServer.Response.json(user == null
                ? AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效")
                : AccountRoutes.error(CODE_NEED_LOGIN, "请先登录"));
    }

    private static JsonObject cloud(StubServer s) {
        return s.data.getAsJsonObject("cloud");
    }

    private static JsonArray reserves(StubServer s, String user) {
        JsonObject all = cloud(s).getAsJsonObject("reserve");
        if (!all.has(user)) {
            all.add(user, new JsonArray());
        }
        return all.getAsJsonArray(user);
    }

    private static JsonObject times(StubServer s, String user) {
        JsonObject all = cloud(s).getAsJsonObject("cloud_time");
        if (!all.has(user)) {
            all.add(user, new JsonObject());
        }
        return all.getAsJsonObject(user);
    }

    /**
     * When the book came onto the user's cloud shelf. A book put there by another request (the
     * data's first books, a book downloaded from the shelf) gets its time the first time it is
     * seen here; the shelf's order (oldest first) keeps the times apart.
     */
    private static long timeOf(StubServer s, String user, int id) {
        JsonObject times = times(s, user);
        String key = String.valueOf(id);
        if (!times.has(key)) {
            JsonArray cloud = AccountRoutes.cloud(s, user);
            int index = 0;
            for (int i = 0; i < cloud.size(); i++) {
                if (cloud.get(i).getAsInt() == id) index = i;
            }
            times.addProperty(key, System.currentTimeMillis() - (cloud.size() - index));
        }
        return times.get(key).getAsLong();
    }

    private static JsonObject book(StubServer s, int id) {
        for (JsonElement e : s.data.getAsJsonObject("books").getAsJsonArray("books")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    private static long parseLong(String v) {
        try {
            return Long.parseLong(v);
        } catch (Exception e) {
            return 0;
        }
    }
}
