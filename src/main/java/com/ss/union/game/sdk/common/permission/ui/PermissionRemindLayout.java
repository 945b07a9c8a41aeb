/*
 * Shows a permission reminder tip inside a horizontally centred LinearLayout whose children come
 * from the lg_permission_reminder layout resource. After inflating, it sizes the tip TextView for
 * the current orientation, and sizes it again on every configuration change. In portrait the tip
 * is full width with larger text and padding; in landscape it wraps its text, is compact and sits
 * below the status bar. setTips replaces the shown text.
 */
package com.ss.union.game.sdk.common.permission.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.ScreenUtil;
import com.ss.union.game.sdk.common.util.DensityUtil;

public class PermissionRemindLayout extends LinearLayout {

    public PermissionRemindLayout(Context context) {
        this(context, null);
    }

    /**
     * Stays null if inflation or the id lookup fails, because initViews swallows the exception.
     * setTips checks for this.
     */
    private TextView tipsView;

    public PermissionRemindLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionRemindLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        try {
            // Inflated with attachToRoot set to true, so the resource's views become children of
            // this layout.
            LayoutInflater.from(context).inflate(ResourceUtil.getLayout("lg_permission_reminder"), this, true);
            setGravity(Gravity.CENTER_HORIZONTAL);
            tipsView = findViewById(ResourceUtil.getId("lg_permission_reminder_tv"));
            // Orientation is read once here from the context's resources. Later changes arrive
            // through onConfigurationChanged.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyLandscapeLayout();
            } else {
                applyPortraitLayout();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Full-width tip placed 60dp below the top with 20dp side margins. The text size of 14 uses
     * the TextView default unit, scaled pixels.
     */
    private void applyPortraitLayout() {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtil.dpToPx(60.0F);
        layoutParams.leftMargin = DensityUtil.dpToPx(20.0F);
        layoutParams.rightMargin = DensityUtil.dpToPx(20.0F);

        int paddingV = DensityUtil.dpToPx(10.0F);
        int paddingH = DensityUtil.dpToPx(16.0F);

        tipsView.setTextSize(14);
        tipsView.setPadding(paddingH, paddingV, paddingH, paddingV);

        tipsView.setLayoutParams(layoutParams);
    }

    /**
     * Wraps the tip to its text and uses the status bar height as the top margin, so the tip
     * starts just below the bar. Padding and text size are smaller than in portrait.
     */
    private void applyLandscapeLayout() {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenUtil.getStatusBarHeight();
        layoutParams.leftMargin = DensityUtil.dpToPx(20.0F);
        layoutParams.rightMargin = DensityUtil.dpToPx(20.0F);

        int paddingV = DensityUtil.dpToPx(3.0F);
        int paddingH = DensityUtil.dpToPx(5.0F);

        tipsView.setTextSize(12);
        tipsView.setPadding(paddingH, paddingV, paddingH, paddingV);

        tipsView.setLayoutParams(layoutParams);
    }

    /**
     * Reapplies the orientation layout. Any exception, such as one from a null tipsView after a
     * failed inflate, is swallowed, so the view keeps its previous look.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyLandscapeLayout();
            } else {
                applyPortraitLayout();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ignored when the tip view was never found.
     */
    public void setTips(String text) {
        if (tipsView != null) {
            tipsView.setText(text);
        }
    }
}
