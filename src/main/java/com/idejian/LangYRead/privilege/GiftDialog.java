package com.idejian.LangYRead.privilege;

import android.app.Activity;
import android.app.AlertDialog;

import com.torbedor.iReader.privilege.PrivilegeControl;

/**
 * Tells the user that today's free listening time was granted; the hook runs when it closes.
 */
public class GiftDialog {

    public void show(Activity activity, Runnable onClose) {
        long minutes = (PrivilegeControl.getInstance().getTtsDurationRemain() + 59999) / 60000;
        new AlertDialog.Builder(activity)
                .setTitle("今日免费听书时长")
                .setMessage("已赠送 " + minutes + " 分钟免费听书时长")
                .setPositiveButton("知道了", null)
                .setOnDismissListener(d -> {
                    if (onClose != null) {
                        onClose.run();
                    }
                })
                .show();
    }
}
