/*
 * Builds a title and a book list from a server body. books is final and starts empty, so a missing
 * or non-array "books" leaves it empty rather than null. Missing text fields become empty strings
 * through optString.
 */
package com.idejian.LangYRead.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's recommendations: a title and the books.
 */
public class RecommendData {

    public static class Book {
        public String id;
        public String name;
        public String author;
        public String desc;
        /** The book is in a limited-time-free activity. */
        public boolean freeActivity;
    }

    public String title;
    public final List<Book> books = new ArrayList<>();

    public static RecommendData parse(JSONObject body) {
        RecommendData data = new RecommendData();
        data.title = body.optString("title");
        JSONArray list = body.optJSONArray("books");
        // The null check in the loop condition covers a missing array.
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the other books still load.
            if (o == null) {
                continue;
            }
            Book b = new Book();
            b.id = o.optString("id");
            b.name = o.optString("name");
            b.author = o.optString("author");
            b.desc = o.optString("desc");
            // Absent means false.
            b.freeActivity = o.optBoolean("free_activity");
            data.books.add(b);
        }
        return data;
    }
}
