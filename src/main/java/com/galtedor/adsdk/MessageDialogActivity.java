/*
 * Dialog-style activity that shows a title and an HTML-formatted message passed as intent extras.
 * The message is scrollable inside a capped height, and both the OK and close buttons finish the
 * activity. skipMessageDialogActivity is the launcher: it adds FLAG_ACTIVITY_NEW_TASK so a
 * non-Activity context can start it. DownloadDialogActivity uses it to show permission text.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galtedor.adsdk.comm.DensityUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class MessageDialogActivity extends AppCompatActivity {
    /**
     * The launcher writes these extra keys and onCreate reads them back, so both sides must use
     * the same constants.
     */
    private static final String EXTRA_MESSAGE = "extra_message";

    private static final String EXTRA_TITLE = "extra_title";

    @Keep
    public static void skipMessageDialogActivity(Context context, String title, String message) {
        Intent intent = new Intent(context, MessageDialogActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_TITLE, title);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        String title = intent.getStringExtra(EXTRA_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //5.0以上版本
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(true);
        }
        setContentView(R.layout.mh_activity_message_dialog_layout);
        // Touching outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);
        // An empty or missing title leaves the layout's default title text in place.
        if (!TextUtils.isEmpty(title)) {
            TextView titleTv = findViewById(R.id.mh_dialog_title);
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView messageTv = findViewById(R.id.mh_message_tv);
            // The message view is capped at 250 dp, converted to pixels by DensityUtils.
            // ScrollingMovementMethod lets longer text scroll inside that height.
            messageTv.setMaxHeight(DensityUtils.dp2px(getApplicationContext(), 250f));
            messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            try {
                // Html.fromHtml does not turn the two-character sequence backslash-n into a line
                // break, so it is first rewritten to <br>. The text a\nb therefore renders as a
                // and b on separate lines. If rendering throws, the view keeps the layout's text.
                Spanned spanned = Html.fromHtml(message.replace("\\n", "<br>"));
                messageTv.setText(spanned);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                MessageDialogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                MessageDialogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
