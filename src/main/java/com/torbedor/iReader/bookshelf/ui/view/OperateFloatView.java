/*
 * Builds a floating shelf button in code: an image filling the view, a one-line title near the
 * bottom and a close icon at the top right, both starting hidden. setItem chooses between a fixed
 * time-style layout with its title and an image loaded from the item's URL, loaded as an animated
 * GIF when the URL path ends in .gif and as a bitmap otherwise. The close icon appears at once for
 * time style but only after an image finishes loading. Clicks on the image and the close icon are
 * passed to the registered FloatClickListener together with this view and the current item.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.glide.Glide;
import com.torbedor.iReader.cache.glide.Priority;
import com.torbedor.iReader.cache.glide.load.engine.DiskCacheStrategy;
import com.torbedor.iReader.cache.glide.load.resource.gif.GifDrawable;
import com.torbedor.iReader.cache.glide.request.GenericRequest;
import com.torbedor.iReader.cache.glide.request.RequestListener;
import com.torbedor.iReader.cache.glide.request.animation.GlideAnimation;
import com.torbedor.iReader.cache.glide.request.target.SimpleTarget;
import com.torbedor.iReader.cache.glide.request.target.Target;
import com.torbedor.iReader.cache.glide.signature.StringSignature;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.FloatItemInfo;

/**
 * 书架悬浮按钮相关的view
 */
public class OperateFloatView extends RelativeLayout {

    /**
     * Optional; when null, clicks are only tracked.
     */
    private FloatClickListener listener;
    /**
     * Last item given to setItem; click callbacks pass it, so it is null until setItem runs.
     */
    private FloatItemInfo item;
    private ImageView closeView;
    private ImageView imageView;
    private TextView titleView;

    /**
     * Implemented by the owner to handle taps; each callback gets this view, so one listener can
     * serve several buttons.
     */
    public interface FloatClickListener {
        void onImageClick(OperateFloatView operateFloatView, FloatItemInfo item);

        void onCloseClick(OperateFloatView operateFloatView, FloatItemInfo item);
    }

    public OperateFloatView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.setId(R.id.id_time);
        imageView = new ImageView(context);
        imageView.setId(R.id.iv);
        // -1 is MATCH_PARENT, so the image covers the whole view and the title and close icon sit
        // on top of it.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(imageView, imageParams);

        titleView = new TextView(context);
        titleView.setId(R.id.id_tv_title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(11);
        titleView.setGravity(Gravity.CENTER);
        titleView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.getPaint().setFakeBoldText(true);

        // The title is fixed at 80 by 24 dp, 6 dp above the bottom edge; longer text is cut to one
        // line ending in an ellipsis.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.dipToPixel2(80), Util.dipToPixel2(24));
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = Util.dipToPixel2(6);
        titleView.setVisibility(INVISIBLE);
        this.addView(titleView, layoutParams);

        closeView = new ImageView(context);
        closeView.setId(com.alimm.tanx.ui.R.id.iv_close);
        closeView.setImageResource(R.drawable.ic_close_float);
        closeView.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        int closePadding = Util.dipToPixel2(2);
        closeView.setPadding(closePadding, closePadding, closePadding, closePadding);
        this.addView(closeView, closeParams);
        closeView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                // The listener call comes before analytics tracking, and a click is still tracked
                // when no listener is set.
                if (listener != null) {
                    listener.onCloseClick(OperateFloatView.this, item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        imageView.setOnClickListener(new OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onImageClick(OperateFloatView.this, item);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public void setListener(FloatClickListener listener) {
        this.listener = listener;
    }

    public FloatItemInfo getItem() {
        return item;
    }

    public void setItem(FloatItemInfo item) {
        this.item = item;
        // Time style uses local drawables only, so the title and close icon are shown immediately.
        if (item.isTimeStyle()) {
            imageView.setPadding(0, 0, 0, 0);
            imageView.setImageResource(R.drawable.float_time_layout_bg);
            titleView.setBackgroundResource(R.drawable.float_time_btn_bg);
            titleView.setVisibility(VISIBLE);
            titleView.setText(item.getTitle());
            closeView.setVisibility(VISIBLE);
        } else {
            // Image items show no title; a time-style item may have shown one before.
            titleView.setVisibility(GONE);
            // The test uses the URL's path, so a query string does not hide the suffix:
            // "/a/b.gif?v=2" has path "/a/b.gif" and loads as a GIF.
            Uri uri = Uri.parse(item.getImageUrl());
            String url = uri.getPath();
            if (url != null && url.endsWith(".gif")) {
                imageView.setPadding(0, 0, 0, 0);
                // Loaded with the application context, so the destroyed-activity check of the
                // bitmap branch is not made here; the URL string is the cache signature and the
                // source data is cached on disk.
                Glide.with(APP.getAppContext())
                        .load(uri)
                        .asGif()
                        .signature(new StringSignature(item.getImageUrl()))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .priority(Priority.HIGH)
                        .crossFade()
                        .listener(new RequestListener<Uri, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, Uri uri, Target<GifDrawable> target,
                                                       boolean isFirstResource) {
                                // Returning false leaves normal failure handling to the request;
                                // the close icon stays hidden.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Uri uri,
                                                           Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                closeView.setVisibility(VISIBLE);
                                // Returning false lets the request still put the GIF into
                                // imageView.
                                return false;
                            }

                        })
                        .into(imageView);
            } else {
                // Padded items get 16 dp left and right, 8 dp top and 7 dp bottom around the
                // image.
                if (item.needPadding()) {
                    imageView.setPadding(Util.dipToPixel2(16), Util.dipToPixel2(8),
                            Util.dipToPixel2(16), Util.dipToPixel2(7));
                } else {
                    imageView.setPadding(0, 0, 0, 0);
                }
                Context context = getContext();
                // No load is started for a destroyed activity; the view then keeps its new padding
                // but gets no new image.
                if (context instanceof Activity) {
                    if (((Activity) context).isDestroyed()) {
                        return;
                    }
                }
                if (context == null) {
                    return;
                }
                // A custom target sets the bitmap itself, so the close icon becomes visible in the
                // same step the image appears.
                Glide.with(getContext()).load(item.getImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation, GenericRequest genericRequest, boolean b) {
                        closeView.setVisibility(VISIBLE);
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }
    }
}
