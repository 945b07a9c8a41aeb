package com.torbedor.iReader.ui.view.widget.dialog;

/**
 * Told which footer button of an app dialog was pressed: 11 the right (confirm) button, 12 the left
 * one, 1 the dialog cancelled; msg is what the dialog was shown with.
 */
public interface IDefaultFooterListener {
    void onEvent(int type, Object msg);
}
