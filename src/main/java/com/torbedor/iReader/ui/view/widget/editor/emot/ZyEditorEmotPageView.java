/*
 * Builds one page of a sticker pack's emoticon panel from the slice [from, to) of
 * packInfo.sticker_info, as a stack of ZyEditorEmotPageLineView rows with an optional purchase
 * prompt above them. buildLines must run before the first measure, because onMeasure and onLayout
 * read the line list; it splits the slice into lines by each item's row field for text packs, or
 * into runs of packInfo.col for image packs. onMeasure sets a horizontal gap so that image cells
 * line up with the page margin, and onLayout centres the lines vertically as if the page held
 * packInfo.row lines. updateBuyPrompt adds or removes the prompt as the pack's purchase state
 * changes.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.TextHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

public class ZyEditorEmotPageView extends ViewGroup
{
    private Context      context;
    private EmotPackInfo packInfo;
    private List<EmotInfo> emotInfos;
    /**
     * Half the horizontal space between adjacent image cells; lines extend this far past
     * pageMarginLeft on each side, so that the outer images start at the margin.
     */
    private int pageGapX;       //方形表情分页，页间距
    private int pageMarginLeft;
    private int cellWidth;
    private int buyPromptColor;
    private TextView  buyPromptView;
    private List<ZyEditorEmotPageLineView> lineViews;

    public ZyEditorEmotPageView(Context context, EmotPackInfo packInfo, int from, int to)
    {
        super(context);
        // Invalid ranges leave packInfo null, which updateBuyPrompt checks before doing anything.
        if (packInfo == null || packInfo.sticker_info == null || from < 0 || to <= from
                || to > packInfo.sticker_info.size())
            return;

        this.context = context;
        this.packInfo = packInfo;
        // subList returns a view backed by sticker_info, so structural changes to that list after
        // this point make the slice's behaviour undefined.
        emotInfos = packInfo.sticker_info.subList(from, to);
        initParams();
    }

    private void initParams()
    {
        buyPromptColor = APP.getResources().getColor(R.color.editor_emot_buy_prompt);
        pageMarginLeft = packInfo.type == 0 ? EmotLayoutSpec.SINGLE_PAGE_MARGIN : EmotLayoutSpec.MULTI_PAGE_MARGIN;
        cellWidth = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_width / 3);
    }

    private TextView getBuyPromptView()
    {
        if (TextHelper.isEmpty(packInfo.desc1))
            return null;
        TextView tv = new TextView(context);
        tv.setTextSize(12);
        tv.setTextColor(buyPromptColor);
        tv.setText(packInfo.desc1);
        tv.setGravity(Gravity.CENTER);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        return tv;
    }

    public void buildLines()
    {
        // Repeat calls return early once lines exist, so children are not added twice.
        if (lineViews != null && lineViews.size() > 0)
            return;
        if (ZyEditorHelper.isNeedBuy(packInfo))
        {
            buyPromptView = getBuyPromptView();
            if (buyPromptView != null)
            {
                addView(buyPromptView);
            }
        }
        lineViews = new ArrayList<ZyEditorEmotPageLineView>();
        List<EmotInfo> rows = new ArrayList<EmotInfo>();
        // Text packs: consecutive items stay on one line while their row matches the first item of
        // the current group, and a change of row closes the line, so equal rows that are not
        // adjacent end up on separate lines.
        if (packInfo.type == 0)
        {
            for (EmotInfo info : emotInfos)
            {
                if (rows.size() > 0 && info.row != rows.get(0).row)
                {
                    ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, rows);
                    addView(lineView);
                    lineViews.add(lineView);
                    rows = new ArrayList<EmotInfo>();
                }
                rows.add(info);
            }
        }
        else
        {
            // Image packs are split into fixed runs of col items; for example col 4 with 10 items
            // gives lines of 4, 4 and 2.
            for (EmotInfo info : emotInfos)
            {
                if (rows.size() == packInfo.col)
                {
                    ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, rows);
                    addView(lineView);
                    lineViews.add(lineView);
                    rows = new ArrayList<EmotInfo>();
                }
                rows.add(info);
            }
        }
        // The last group is always added, and it is non-empty because the constructor rejects an
        // empty slice.
        ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, rows);
        addView(lineView);
        lineViews.add(lineView);
    }

    public void updateBuyPrompt()
    {
        if (this.packInfo == null)
            return;
        if (ZyEditorHelper.isNeedBuy(this.packInfo))
        {
            if (buyPromptView == null)
            {
                buyPromptView = getBuyPromptView();
            }
            if (buyPromptView != null && buyPromptView.getParent() == null)
            {
                addView(buyPromptView);
                invalidate();
            }
        }
        else if (buyPromptView != null && buyPromptView.getParent() != null)
        {
            ViewGroup vg = (ViewGroup) buyPromptView.getParent();
            vg.removeView(buyPromptView);
            buyPromptView = null;
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Lines span from the margin minus pageGapX to the mirrored position on the right, which
        // is the same width onMeasure gave them.
        final int paddingLeft = pageMarginLeft - pageGapX;
        final int paddingRight = getMeasuredWidth() - (pageMarginLeft - pageGapX);
        int childTop;
        if (buyPromptView != null)
        {
            final int topSpace = EmotLayoutSpec.buyPromptTopSpace();
            childTop = topSpace;
            final int left = (paddingRight - paddingLeft - buyPromptView.getMeasuredWidth()) / 2 + paddingLeft;
            buyPromptView.layout(left, childTop, left + buyPromptView.getMeasuredWidth(), childTop + buyPromptView.getMeasuredHeight());
            childTop = childTop + buyPromptView.getMeasuredHeight() + EmotLayoutSpec.buyPromptTopSpace();
        }
        else
        {
            childTop = EmotLayoutSpec.pageTopSpace();
        }

        int gapY;
        if (packInfo.type == 0)
        {
            gapY = EmotLayoutSpec.LINE_GAP;
        }
        else
        {
            // Image packs space their lines by a fraction of the line height taken from
            // EmotLayoutSpec.
            gapY = (int) (lineViews.get(0).getMeasuredHeight() * EmotLayoutSpec.lineHeightRatio());
        }
        // Spare height is computed for a full page of packInfo.row lines, so a page with fewer
        // lines keeps its lines where a full page would put them. Half of any spare goes above the
        // lines, and the prompt is then recentred in the space above the first line.
        int gap = getMeasuredHeight() - childTop - lineViews.get(0).getMeasuredHeight() * packInfo.row
                - (packInfo.row - 1) * gapY - EmotLayoutSpec.bottomSpace();
        if (gap > 0)
        {
            childTop += gap / 2;
            if (buyPromptView != null)
            {
                final int top = (childTop - buyPromptView.getMeasuredHeight()) / 2;
                buyPromptView.layout(buyPromptView.getLeft(), top, buyPromptView.getRight(),
                        top + buyPromptView.getMeasuredHeight());
            }
        }

        int linesCount = lineViews.size();
        for (int i = 0; i < linesCount; i++)
        {
            ZyEditorEmotPageLineView lineView = lineViews.get(i);
            lineView.layout(paddingLeft, childTop, paddingRight, childTop + lineView.getMeasuredHeight());
            childTop = childTop + lineView.getMeasuredHeight() + gapY;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (packInfo.type == 1)
        {
            // Example: width 1080, margin 60, cellWidth 200 and col 4 give (1080 - 120 - 800) / 6
            // = 26. Lines are then 1080 - 2 * 34 = 1012 px wide with 253 px cells, and a centred
            // 200 px image sits 26 px inside its cell, so the first image starts at 34 + 26 = 60,
            // the margin.
            pageGapX = (width - pageMarginLeft * 2 - cellWidth * packInfo.col) / (2 * (packInfo.col - 1));
        }
        else
        {
            pageGapX = 0;
        }
        width = width - (pageMarginLeft - pageGapX) * 2;
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (buyPromptView != null)
        {
            measureChild(buyPromptView, widthSpec, heightMeasureSpec);
        }
        int linesCount = lineViews.size();
        for (int i = 0; i < linesCount; i++)
        {
            measureChild(lineViews.get(i), widthSpec, heightMeasureSpec);
        }
        width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The page takes the full size it is offered in both directions; line heights do not
        // change it.
        setMeasuredDimension(width, height);
    }
}
