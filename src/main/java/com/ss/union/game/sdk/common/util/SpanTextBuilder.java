/*
 * Wraps a SpannableStringBuilder. A factory makes it from a string, range and clickable add spans
 * over start..end, and build hands out that same builder, so spans added after build still show in
 * the returned text.
 */
package com.ss.union.game.sdk.common.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds a text with link-coloured and clickable ranges. of/range/clickable and
 * create/setStyle/setClickSpan are the same builder under the names the pages use.
 */
public class SpanTextBuilder {

    private static final int LINK_COLOR = Color.parseColor("#FF2F6FD8");
    private final SpannableStringBuilder text;

    private SpanTextBuilder(String text) {
        // Null text becomes empty, so the only valid span range left is 0..0.
        this.text = new SpannableStringBuilder(text == null ? "" : text);
    }

    public static SpanTextBuilder of(String text) {
        return new SpanTextBuilder(text);
    }

    public static SpanTextBuilder create(String text) {
        return of(text);
    }

    /** Colours start..end as a link. */
    public SpanTextBuilder range(int start, int end) {
        // end is exclusive, and the exclusive-exclusive flag keeps text inserted later at either
        // edge outside the span; an out-of-range start or end throws IndexOutOfBoundsException.
        text.setSpan(new ForegroundColorSpan(LINK_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder setStyle(int start, int end) {
        return range(start, end);
    }

    public SpanTextBuilder clickable(ClickableSpan span, int start, int end) {
        // A TextView passes taps to this span only when its movement method is a
        // LinkMovementMethod.
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder setClickSpan(ClickableSpan span, int start, int end) {
        return clickable(span, start, end);
    }

    public CharSequence build() {
        return text;
    }
}
