package com.torbedor.iReader.recommend.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.privilege.PrivilegeControlTest;
import com.torbedor.iReader.recommend.bean.RecommendBean;
import com.torbedor.iReader.recommend.bean.RecommendBook;
import com.torbedor.iReader.ui.view.NovelRecommendLoadMoreLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovelRecommendFetcherTest {

    private RecommendBean bean;
    private String failure;

    private final NovelRecommendFetcher.OnFetchListener<RecommendBean> listener = new NovelRecommendFetcher.OnFetchListener<RecommendBean>() {
        @Override
        public void onSuccess(RecommendBean data) {
            bean = data;
        }

        @Override
        public void onFail(int code, String msg) {
            failure = code + " " + msg;
        }
    };

    @Test
    public void recommendsBooksNotOnTheCloudShelfAndTheFooterSaysNoMore() {
        PrivilegeControlTest.login("reader01"); // 1003 and 1005 on the cloud shelf
        new NovelRecommendFetcher().fetchRecommend(listener);
        PrivilegeControlTest.waitFor("recommendations", () -> bean != null);
        List<String> names = new ArrayList<>();
        for (RecommendBook b : bean.books) names.add(b.name);
        assertTrue(names.toString(), names.contains("山海行记") && !names.contains("星港来信") && !names.contains("棋局"));
        assertTrue(bean.books.get(0).url.endsWith("/api/book/page?bid=1001"));

        NovelRecommendLoadMoreLayout footer = new NovelRecommendLoadMoreLayout(RuntimeEnvironment.getApplication());
        footer.onLoading();
        assertEquals("[加载中]", shown(footer).toString());
        if (!bean.hasMore()) footer.showNoMore();
        assertEquals("[去看更多小说]", shown(footer).toString());
    }

    @Test
    public void failedPageShowsRetryAndASessionTheServerDoesNotKnowFails() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        new NovelRecommendFetcher().fetchRecommend(listener);
        PrivilegeControlTest.waitFor("failure", () -> failure != null);
        assertEquals("0 no network", failure);
        assertNull(bean);

        NovelRecommendLoadMoreLayout footer = new NovelRecommendLoadMoreLayout(RuntimeEnvironment.getApplication());
        int[] retries = {0};
        footer.setOnErrorClickListener(v -> retries[0]++);
        footer.onError();
        assertEquals("[加载失败，点击重试～]", shown(footer).toString());
        footer.performClick();
        assertEquals(1, retries[0]);

        shadowOf(cm).setActiveNetworkInfo(wifi);
        failure = null;
        Account.getInstance().login("reader01", "书虫小明", "not-the-session");
        new NovelRecommendFetcher().fetchRecommend(listener);
        PrivilegeControlTest.waitFor("session failure", () -> failure != null);
        assertEquals("50000 登录已失效", failure);
    }

    /** The texts of the footer's visible views. */
    private static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
