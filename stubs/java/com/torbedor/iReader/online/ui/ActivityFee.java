/*
 * Stand-in for the purchase page (VIP and paid listening time), which cannot be had: it shows the
 * offer's page address and a buy button that always ends unpaid, so every fee and VIP check stays
 * in force. A test may set paid only through its own code.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivityFee extends Activity {

    public static final String EXTRA_URL = "fee_url";
    public static final String EXTRA_UNLOCK_MODE = "fee_unlock_mode";

    public static void startFee(Activity activity, String url, int unlockMode, boolean isShowVideoDialog,
                                boolean isNeedAutoTts, float price, Bundle extra) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityFee.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_UNLOCK_MODE, unlockMode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        TextView title = new TextView(this);
        title.setText("开通会员，畅听全部章节");
        root.addView(title);
        TextView url = new TextView(this);
        url.setText(getIntent().getStringExtra(EXTRA_URL));
        root.addView(url);
        TextView status = new TextView(this);
        status.setText("免费用户");
        Button buy = new Button(this);
        buy.setText("立即开通");
        buy.setOnClickListener(v -> status.setText("支付未完成，仍为免费用户"));
        root.addView(buy);
        root.addView(status);
        Button close = new Button(this);
        close.setText("关闭");
        close.setOnClickListener(v -> finish());
        root.addView(close);
        setContentView(root);
    }
}
