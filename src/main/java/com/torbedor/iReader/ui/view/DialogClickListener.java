/*
 * Callbacks for a dialog's right button, left button and close control.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

/** A two-button dialog clicks. */
public interface DialogClickListener {
    void onClickRightBtn(View v);

    void onClickLeftBtn(View v);

    void onClickClose(View v);
}
