/*
 * Footer view for a list that loads more items, with three states that never show together.
 * Loading shows a looping Lottie animation above a caption, error shows a retry message with a
 * refresh icon, and no-more shows a prompt with a right arrow. All three are stacked, centered,
 * inside this 60dp-high FrameLayout and start hidden, so nothing appears until a state method is
 * called. Each state method shows its own view, hides the other two and replaces the click
 * listener of the whole footer, so only the current state reacts to taps.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.idejian.LangYRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.api.LoadMoreView;

public class NovelRecommendLoadMoreLayout extends FrameLayout implements LoadMoreView {
    private View noMoreContainer;//没有更多tips
    private View errorView;//错误点击重试layout
    private ViewGroup loadingContainer;//加载中Layout
    private View.OnClickListener noMoreClickListener;
    /**
     * Read at click time through internalClickListener, so it may be set or replaced while the
     * error state is showing.
     */
    private View.OnClickListener errorClickListener;

    public NovelRecommendLoadMoreLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int arrowWH = Util.dipToPixel(context, 12);
        int padding = Util.dipToPixel(context, 4);
        int loadingWH = Util.dipToPixel(context, 30);
        int h = Util.dipToPixel(context, 60);
        // Fixes the footer height at 60dp while letting it span the full width of its parent.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        LinearLayout loadingContainer = new LinearLayout(context);
        loadingContainer.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(loadingContainer, layoutParams);
        this.loadingContainer = loadingContainer;
        // The animation starts at construction and repeats without end, restarting from its first
        // frame on each loop, so it is already running when onLoading shows the container.
        LottieAnimationView view = new LottieAnimationView(context);
        view.setId(R.id.loading_progressBar);
        view.setAnimation(R.raw.bottom_loading);
        view.setRepeatCount(ValueAnimator.INFINITE);
        view.setRepeatMode(ValueAnimator.RESTART);
        view.playAnimation();
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(loadingWH, loadingWH);
        progressBarLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(view, progressBarLayoutParams);
        TextView textView = new TextView(context);
        textView.setText("加载中");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        textView.setTextColor(Color.LTGRAY);
        LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(textView, loadingTextParams);

        TextView errorTextView = new TextView(context);
        errorTextView.setText("加载失败，点击重试～");
        errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        errorTextView.setTextColor(Color.LTGRAY);
        errorTextView.setCompoundDrawablePadding(padding);
        errorTextView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_list_refresh), null, null, null);
        LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorParams.gravity = Gravity.CENTER;
        addView(errorTextView, errorParams);
        errorView = errorTextView;


        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        LayoutParams noMoreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noMoreParams.gravity = Gravity.CENTER;
        addView(linearLayout, noMoreParams);
        TextView noMoreTextView = new TextView(context);
        noMoreTextView.setText("去看更多小说");
        noMoreTextView.setGravity(Gravity.CENTER);
        noMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        noMoreTextView.setTextColor(Color.parseColor("#BF333333"));
        LayoutParams noMoreTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noMoreTextParams.gravity = Gravity.CENTER;
        linearLayout.addView(noMoreTextView, noMoreTextParams);
        ImageView noMoreImgView = new ImageView(context);
        noMoreImgView.setImageDrawable(PluginRely.getDrawable(R.drawable.ic_load_more_right_arrow));
        LayoutParams arrowParams = new LayoutParams(arrowWH, arrowWH);
        arrowParams.gravity = Gravity.CENTER;
        linearLayout.addView(noMoreImgView, arrowParams);
        this.noMoreContainer = linearLayout;
        Util.hideView(this.loadingContainer, this.errorView, linearLayout);
    }

    @Override
    public void showNoMore() {
        // The listener is captured now, so a later setOnNoMoreClickListener does not change what a
        // tap does until showNoMore is called again.
        setOnClickListener(noMoreClickListener);
        Util.showViews(noMoreContainer);
        Util.hideView(loadingContainer, errorView);

    }

    /**
     * 加载失败
     */
    @Override
    public void onError() {
        // Installs the internal wrapper instead of errorClickListener itself. A tap then goes to
        // whatever error listener is set at that moment, and a null one is simply skipped.
        setOnClickListener(internalClickListener);
        Util.showViews(errorView);
        Util.hideView(loadingContainer, noMoreContainer);
    }

    /**
     * As a field initializer, it is assigned during construction, before onError can run, so
     * onError never installs a null listener.
     */
    private OnClickListener internalClickListener = new OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View view) {
            // The click is reported to the analytics tracker after forwarding, whether or not an
            // error listener is set.
            if (errorClickListener != null) {
                errorClickListener.onClick(view);
            }
            { SensorsDataAutoTrackHelper.trackViewOnClick(view); }
        }
    };

    @Override
    public View getView() {
        return this;
    }

    /**
     * 加载动画
     */
    @Override
    public void onLoading() {
        // Clears the footer's click listener so that taps during loading neither retry nor
        // navigate.
        setOnClickListener(null);
        Util.showViews(loadingContainer);
        Util.hideView(errorView, noMoreContainer);
    }

    public void setOnErrorClickListener(OnClickListener onClickListener) {
        errorClickListener = onClickListener;
    }

    public void setOnNoMoreClickListener(OnClickListener onClickListener) {
        noMoreClickListener = onClickListener;
    }
}
