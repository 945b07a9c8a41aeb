package com.torbedor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The book library's requests: the search box's keywords (the names of the books in data/books.json)
 * and each user's reading history (data/history.json: the records, "hours_ago" becomes the record's
 * time the first time), which the app lists and deletes from.
 */
final class HistoryRoutes {

    static void register(StubServer s) {
        s.route("/api/search/keys", req -> {
            JsonArray keys = new JsonArray();
            for (JsonElement e : s.data.getAsJsonObject("books").getAsJsonArray("books")) {
                keys.add(e.getAsJsonObject().get("name").getAsString());
            }
            JsonObject body = new JsonObject();
            body.add("keywords", keys);
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/history/list", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            JsonObject body = new JsonObject();
            body.add("list", history(s, user));
            return StubServer.Response.json(AccountRoutes.ok(body));
        });

        s.route("/api/history/delete", req -> {
            String user = AccountRoutes.signedUser(s, req);
            if (user == null || user.isEmpty()) {
                return StubServer.Response.json(AccountRoutes.error(AccountRoutes.CODE_SESSION_INVALID, "登录已失效"));
            }
            String keys = req.param("keys");
            Set<String> gone = new HashSet<>(Arrays.asList(keys == null ? new String[0] : keys.split(",")));
            JsonArray list = history(s, user);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (gone.contains(list.get(i).getAsJsonObject().get("bookId").getAsString())) {
                    list.remove(i);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("left", list.size());
            return StubServer.Response.json(AccountRoutes.ok(body));
        });
    }

    /** The user's records, with their times. */
    private static synchronized JsonArray history(StubServer s, String user) {
        JsonObject all = s.data.getAsJsonObject("history");
        if (!all.has(user)) {
            all.add(user, new JsonArray());
        }
        JsonArray list = all.getAsJsonArray(user);
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("updateTime")) {
                long hours = o.has("hours_ago") ? o.get("hours_ago").getAsLong() : 0;
                o.addProperty("updateTime", System.currentTimeMillis() - hours * 3600_000L);
            }
        }
        return list;
    }
}
