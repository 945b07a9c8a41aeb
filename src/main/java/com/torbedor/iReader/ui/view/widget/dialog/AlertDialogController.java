package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows an activity's app dialogs; the buttons go to the listener the activity was given
 * (see {@link com.torbedor.iReader.app.ui.ActivityBase#setDialogEventListener}).
 */
public class AlertDialogController {

    public interface ListenerSource {
        IDefaultFooterListener getDialogEventListener();

        Object getDialogEventMsg();
    }

    private final ListenerSource mSource;

    public AlertDialogController(ListenerSource source) {
        mSource = source;
    }

    /**
     * A text dialog with a left and a right button (the left one left out when singleButton).
     */
    public AlertDialog showBaseContentTxtAndBtnDialog(Activity activity, String content, String left, String right,
                                                      boolean cancelable, boolean cancelOnTouchOutside, boolean singleButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(content).setCancelable(cancelable)
                .setPositiveButton(right, (d, w) -> send(11))
                .setOnCancelListener(d -> send(1));
        if (!singleButton) {
            builder.setNegativeButton(left, (d, w) -> send(12));
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    private void send(int type) {
        IDefaultFooterListener listener = mSource.getDialogEventListener();
        if (listener != null) {
            listener.onEvent(type, mSource.getDialogEventMsg());
        }
    }
}
