package com.torbedor.iReader.bookshelf.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;

/**
 * The tools bookshelf: the shelf and its edit mode (see {@link AbsShelfFragment}) without the
 * sign-in bar and the recommendations. {@link ToolsShelfPresenter} drives it; the router opens it
 * by its name ("page://main/ToolsShelfFragment").
 */
public class ToolsShelfFragment extends AbsShelfFragment<ToolsShelfPresenter> {

    public ToolsShelfFragment() {
        setPresenter(new ToolsShelfPresenter(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((TextView) view.findViewById(R.id.shelf_title)).setText(R.string.tools_shelf_title);
        ((TextView) view.findViewById(R.id.shelf_empty)).setText(R.string.tools_shelf_empty);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getPageName() {
        return "tools_shelf";
    }

    @Override
    protected void openCloudBook(CloudBookItem item) {
        mPresenter.onClickCloudBook(item);
    }

    @Override
    protected void trackClick(String title) {
        mPresenter.onClickEvent(title);
    }

    @Override
    protected void trackMenu(String button, String action) {
        mPresenter.onClickMenuEvent(button, action);
    }
}
