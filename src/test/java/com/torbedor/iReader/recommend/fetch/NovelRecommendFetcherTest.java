/*
 * Logs in a user, asks NovelRecommendFetcher for recommendations and checks that books already on
 * that user's cloud shelf are left out of the result.
 */
package com.torbedor.iReader.recommend.fetch;

import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport;
import com.torbedor.iReader.recommend.bean.RecommendBean;
import com.torbedor.iReader.recommend.bean.RecommendBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovelRecommendFetcherTest {

    private RecommendBean bean;

    @Test
    public void recommendsBooksNotOnTheCloudShelf() {
        ShelfTestSupport.login("reader01"); // 1003 and 1005 on the cloud shelf
        // The fetch answers through the listener, so the result is stored in the field and awaited
        // below; onFail does nothing.
        new NovelRecommendFetcher().fetchRecommend(new NovelRecommendFetcher.OnFetchListener<RecommendBean>() {
            @Override
            public void onSuccess(RecommendBean data) {
                bean = data;
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        ShelfTestSupport.waitFor("recommendations", () -> bean != null);
        List<String> names = new ArrayList<>();
        for (RecommendBook b : bean.books) names.add(b.name);
        assertTrue(names.toString(), names.contains("山海行记") && !names.contains("星港来信") && !names.contains("棋局"));
        // The first book's link must end in the book page path carrying its id.
        assertTrue(bean.books.get(0).url.endsWith("/api/book/page?bid=1001"));
    }
}
