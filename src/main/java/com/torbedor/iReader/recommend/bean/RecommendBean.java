/*
 * Holds the parsed recommendation payload: a show flag and a book list, exposed as list data that
 * counts as empty when the list is null or has no entries and never reports more pages.
 */
package com.torbedor.iReader.recommend.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.torbedor.iReader.ui.view.api.IListData;

import java.util.List;

public class RecommendBean implements IListData<RecommendBean> {
    @JSONField(name = "is_show")
    public boolean isShow;

    @JSONField(name = "books")
    public List<RecommendBook> books;

    @Override
    public RecommendBean getData() {
        return this;
    }

    @Override
    public boolean isEmpty() {
        return books == null || books.size() == 0;
    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
