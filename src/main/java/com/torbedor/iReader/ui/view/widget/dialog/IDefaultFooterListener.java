package com.torbedor.iReader.ui.view.widget.dialog;

/** A dialog footer button (1: dismissed). */
public interface IDefaultFooterListener {
    void onEvent(int which, Object usr);
}
