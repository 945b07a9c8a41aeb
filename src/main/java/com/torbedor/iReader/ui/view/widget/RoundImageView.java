/*
 * Rounds the view's corners by clipping its drawing to a rounded-rectangle outline that covers its
 * whole area; setCornerRadius sets this up.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (clipped to its outline).
 */
public class RoundImageView extends ImageView {

    private float mRadius;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        mRadius = radius;
        // The outline is read from the current size and radius whenever it is asked for; a 100 by
        // 100 view with radius 50 is clipped to a circle.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), mRadius);
            }
        });
        setClipToOutline(true);
    }
}
