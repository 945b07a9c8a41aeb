/*
 * Draws one bottom-tab button by hand: a label, an icon above it that swaps between a normal and a
 * selected drawable, an optional small orange badge at the icon's corner, and an optional tip
 * bubble while the tab is unselected. Setters only store state and call invalidate, and onDraw
 * recomputes every bound and colour from that state on each pass. Selecting the tab runs two
 * chained ValueAnimators that write iconScale and redraw on each frame, which scales the icon,
 * badge and tip but not the label. Tab type 2 can switch to a taller icon and a larger badge while
 * MainTabConfig.specialTabLayout is true, and onThemeChanged reloads the icons and label colours
 * from ThemeManager.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

/**
 * 底部切换按钮
 */

public class MainTabItemView extends View implements OnThemeChangedListener {

    private Paint  textPaint    = new Paint();
    private Paint  accentPaint  = new Paint();               // 强调色
    /**
     * Indexed by the selected flag in onDraw: index 1 is drawn while the tab is selected, index 0
     * otherwise.
     */
    private Drawable[] iconDrawables = new Drawable[2];  // [0]:normal [1]:selected
    /**
     * Filled with the label's measured bounds in onDraw, then its left and top are overwritten
     * with the label's draw x and baseline y.
     */
    private Rect textBounds = new Rect();
    private Rect iconBounds = new Rect();

    //	0 ：默认颜色，1：选中颜色 2. 强调色 3. 白色
    private int[] colors = new int[4];

    private String bottomText;

    private boolean selected;
    private boolean redPointShow;
    private int buttonTextType;// 0-正常 1-强调色 2-白色
    /**
     * Side of the square icon in the normal layout; the special layout uses iconHeight for both
     * sides instead.
     */
    private int     iconWidth = 0;
    private int     iconHeight = 0;
    private String tipText;
    private int     normalDrawableRes;
    private int     selectedDrawableRes;
    private int     tabType;
    private Paint   bgPaint;
    /**
     * Kept so that a selection arriving while the previous bounce still runs can cancel it before
     * a new set starts.
     */
    private AnimatorSet tabAnimatorSet;

    private int smallGap = Util.dipToPixel2(getContext(), 1);

    //提示信息的文字
    private Paint tipPaint;
    private Rect  tipBounds;
    private int   tipPaddingTop      = Util.dipToPixel2(getContext(), 2);
    private int   textGap            = Util.dipToPixel2(getContext(), 3);//图标和下面文字的空隙
    private int   iconTopMargin      = Util.dipToPixel2(getContext(), 4);
    private int   iconGap            = Util.dipToPixel2(getContext(), 6);//组合图标和红点的位置
    private int   tipPadding         = Util.dipToPixel2(getContext(), 10);
    private int   selectedBadgeOffset = Util.dipToPixel2(getContext(), 12);
    private int   badgeOffset         = Util.dipToPixel2(getContext(), 8);
    //提示框背景
    private Drawable tipBgDrawable   = APP.getResources().getDrawable(R.drawable.bg_shape_main_tab_tips);
    //普通红点背景
    private Drawable smallBadgeBg    = Util.getShapeRoundBg(smallGap, -1, Util.dipToPixel4(4.0F), 0xFFFB7D2C);
    /**
     * Badge background for the special layout; smallBadgeBg above is used in the normal layout.
     */
    private Drawable largeBadgeBg = Util.getShapeRoundBg(smallGap, -1, Util.dipToPixel4(6.0F), 0xFFFB7D2C);

    /**
     * Scale applied to the canvas before the icon is drawn; both animators write it, and it keeps
     * the last animated value when they stop, which is 1.0 after a finished run.
     */
    private float iconScale    = 1.0f;
    private ValueAnimator scaleUpAnimator   = new ValueAnimator();
    private ValueAnimator scaleDownAnimator = new ValueAnimator();

    public MainTabItemView(Context context, int tabType) {
        super(context);
        this.tabType = tabType;
        init();
    }

    private void init() {
        setClickable(true);

        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        colors[2] = ThemeManager.getInstance().getColor(R.color.color_FB7D2C);
        colors[3] = ThemeManager.getInstance().getColor(com.apm.applog.R.color.white);

        textPaint.setTextSize(Util.dipToPixel2(getContext(), 11));
        textPaint.setAntiAlias(true);
        accentPaint.setColor(getResources().getColor(R.color.color_FB7D2C));
        accentPaint.setAntiAlias(true);
        iconWidth = Util.dipToPixel2(getContext(), 26);
        iconHeight = Util.dipToPixel2(getContext(), 30);
        bgPaint = new Paint();

        bgPaint.setColor(colors[0]);
        tipPaint = new TextPaint();
        tipPaint.setStyle(Paint.Style.FILL);
        tipPaint.setAntiAlias(true);
        tipPaint.setTextSize(Util.sp2px(APP.getAppContext(), 8.0F));
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextAlign(Paint.Align.CENTER);
        tipBounds = new Rect();

        initAnimators();
    }

    private void initAnimators() {
        // Overshoot: the icon grows from 60% to full size and shrinks to 80% within 200 ms, then
        // scaleDownAnimator takes it from 80% back to 100% in 150 ms, so the two runs meet at 0.8
        // without a jump.
        scaleUpAnimator.setFloatValues(0.6F, 1.0F, 0.8f);
        scaleUpAnimator.setDuration(200);
        scaleUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                iconScale = (float) animator.getAnimatedValue();
                invalidate();
            }
        });

        scaleDownAnimator.setFloatValues(0.8f, 1.0F);
        scaleDownAnimator.setDuration(150);
        scaleDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animator) {
                iconScale = (float) animator.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * The special layout is used only for tab type 2, and only while MainTabConfig.specialTabLayout is true.
     */
    private boolean isSpecialTab() {
        return this.tabType == 2 && MainTabConfig.specialTabLayout ;
    }

    /**
     * Unselected tabs always use colors[0]. Selected special tabs use the accent colour whatever
     * the text type; otherwise type 1 picks the accent, type 2 white, and type 0 or any unknown
     * value falls through default to the selected colour.
     */
    private int getButtonTextColor() {
        if (selected) {
            if (isSpecialTab()) {
                return colors[2];
            }

            switch (buttonTextType) {
                default:
                case 0:
                    return colors[1];
                case 1:
                    return colors[2];
                case 2:
                    return colors[3];
            }
        }
        return colors[0];
    }

    public boolean isRedPointShow() {
        return redPointShow;
    }

    public boolean hasRedPoint() {
        return redPointShow;
    }

    public void setBottomTextWithType(String bottomText, int type) {
        this.bottomText = bottomText;
        this.buttonTextType = type;
        textPaint.setColor(getButtonTextColor());
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getCruTipText() {
        return tipText;
    }

    public String getTipText() {return tipText;}

    public void setIconDrawables(Drawable normal, Drawable selected) {
        iconDrawables[0] = normal;
        iconDrawables[1] = selected;
        invalidate();
    }

    public void setIconDrawableRes(int normalResId, int selectedResId) {
        normalDrawableRes = normalResId;
        selectedDrawableRes = selectedResId;
        iconDrawables[0] = ThemeManager.getInstance().getDrawable(normalResId);
        iconDrawables[1] = ThemeManager.getInstance().getDrawable(selectedResId);
        invalidate();
    }

    public boolean isSelected() { return this.selected;}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a label nothing is drawn at all, not even the icon or the badge.
        if (iconDrawables.length == 0 || bottomText == null) return;
        Drawable iconDrawable = iconDrawables[selected ? 1 : 0];
        String bottomText = this.bottomText;
        // 获取button文字尺寸
        textPaint.getTextBounds(bottomText, 0, bottomText.length(), textBounds);
        int badgeLeft, badgeTop, badgeRight, badgeBottom;
        Drawable badgeBg;

        // Special layout: a square icon of side iconHeight centred horizontally at a fixed top
        // margin, and a badge selectedBadgeOffset square whose right edge lies iconGap past where
        // a normal-width icon would end and whose top sits smallGap above where the normal icon
        // top would be.
        if (isSpecialTab()) {

            iconBounds.left = (getWidth() - iconHeight) / 2;
            iconBounds.top = iconTopMargin;
            iconBounds.right = (getWidth() + iconHeight) / 2;
            iconBounds.bottom = iconBounds.top + iconHeight;

            badgeRight = (getWidth() - iconWidth) / 2 + iconWidth + iconGap;

            badgeTop = (getHeight() - iconWidth - textBounds.height() - textGap) / 2 - smallGap;
            badgeBottom = badgeTop + selectedBadgeOffset;

            badgeBg = largeBadgeBg;

            badgeLeft = badgeRight - selectedBadgeOffset;

        } else {

            // Normal layout centres the block of icon, textGap and label vertically; for example a
            // 150 px tall view with a 78 px icon, 30 px text and a 9 px gap gives a top of (150 -
            // 78 - 30 - 9) / 2 = 16. The badge is a badgeOffset square that shares the icon's top
            // edge, with its right edge smallGap past the icon's right edge.
            iconBounds.left = (getWidth() - iconWidth) / 2;
            iconBounds.top = (getHeight() - iconWidth - textBounds.height() - textGap) / 2;
            iconBounds.right = (getWidth() - iconWidth) / 2 + iconWidth;
            iconBounds.bottom = iconBounds.top + iconWidth;

            badgeLeft = iconBounds.right + smallGap - badgeOffset;
            badgeTop = iconBounds.top;

            badgeRight = iconBounds.right + smallGap;

            badgeBottom = badgeTop + badgeOffset;

            badgeBg = smallBadgeBg;

        }

        // 文字位置
            textBounds.left = (getWidth() - textBounds.width()) / 2;
            // ascent is negative, so subtracting it moves the baseline down by the font's ascent,
            // which puts the top of the text textGap below the icon.
            textBounds.top = (int) (iconBounds.bottom + textGap - textPaint.ascent());


        // The colour is read again on each draw, so changes to selected, buttonTextType or colors
        // take effect without updating the paint elsewhere.
        textPaint.setColor(getButtonTextColor());
        canvas.drawText(bottomText, textBounds.left, textBounds.top, textPaint);

        // The label is already drawn, so only the icon, badge and tip below are scaled, about the
        // view's centre.
        canvas.scale(iconScale, iconScale, getWidth() / 2, getHeight() / 2);
        iconDrawable.setBounds(iconBounds);
        iconDrawable.draw(canvas);
            //绘制红点
        if (redPointShow && badgeBg != null) {
                badgeBg.setBounds(badgeLeft, badgeTop, badgeRight, badgeBottom);
                badgeBg.draw(canvas);
        }

        //绘制提示
        if(!isSelected() && !TextUtils.isEmpty(tipText)) {
            // The bubble starts at the horizontal centre and grows rightwards by the text width
            // plus tipPadding; its bottom is tipBounds.height() + tipPadding measured from the
            // view top, not from tipPaddingTop.
            tipPaint.getTextBounds(tipText, 0, tipText.length(), tipBounds);
            Rect rect = new Rect(getWidth() / 2, tipPaddingTop, getWidth() / 2 + tipBounds.width() + tipPadding, tipBounds.height() + tipPadding);
            tipBgDrawable.setBounds(rect);
            tipBgDrawable.draw(canvas);
            Paint.FontMetrics fontMetrics = tipPaint.getFontMetrics();
            // The text spans from baseline + fm.top to baseline + fm.bottom, and setting the
            // midpoint of that span equal to the rect's midpoint gives this baseline; the paint's
            // CENTER alignment handles the horizontal axis.
            float baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
            canvas.drawText(tipText, rect.centerX(), baseline, tipPaint);
        }
    }

    @Override
    public void onThemeChanged(boolean get) {
        // Reloads the icons from the ids saved by setIconDrawableRes (icons given as drawables have
        // none and stay), and the normal and selected label colours from the theme.
        if (normalDrawableRes != 0 && selectedDrawableRes != 0) {
            iconDrawables[0] = ThemeManager.getInstance().getDrawable(normalDrawableRes);
            iconDrawables[1] = ThemeManager.getInstance().getDrawable(selectedDrawableRes);
        }
        // This overwrites any colour passed to setBottomTextNormalColor, and the accent and white
        // entries are not reloaded.
        colors[0] = ThemeManager.getInstance().getColor(R.color.bottom_tab_color);
        colors[1] = ThemeManager.getInstance().getColor(R.color.theme_color_tab_select);
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    /**
     * No invalidate here, so the new colour shows on the next redraw, and onThemeChanged later
     * replaces it with the theme colour.
     */
    public void setBottomTextNormalColor(int color) {
        //默认文字颜色
        colors[0] = color;
    }

    public void setButtonTextType(int type) {
        this.buttonTextType = type;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        // Skips the redraw when the pressed state does not change.
        if (isPressed() == pressed) {
            return;
        }
        super.setPressed(pressed);
        invalidate();
    }

    public void setRedPointShow(boolean redPointShow) {
        this.redPointShow = redPointShow;
        invalidate();
    }

    /**
     * Deselection only redraws. Selection restarts the bounce: it cancels a still-running set and
     * chains scaleDownAnimator after scaleUpAnimator in a fresh AnimatorSet.
     */
    public void setSelected(boolean select) {
        this.selected = select;
        invalidate();

        if (select) {
            if (tabAnimatorSet != null && tabAnimatorSet.isRunning()) {
                tabAnimatorSet.cancel();
            }
            tabAnimatorSet = new AnimatorSet();
            tabAnimatorSet.play(scaleDownAnimator).after(scaleUpAnimator);
            tabAnimatorSet.start();
        }
    }

    public void setTipsText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    /**
     * Does not invalidate; the new background appears the next time a tip is drawn.
     */
    public void setTipBgDrawable(Drawable drawable) {
        this.tipBgDrawable = drawable;
    }
}
