/*
 * Lays out one horizontal line of emoticon cells for a sticker pack and forwards taps to the
 * enclosing editor. The constructor clamps the pack's column count and edit size, then builds all
 * cells at once: text cells for pack type 0, and inflated image-and-name cells for other types,
 * each tagged with its EmotInfo. onMeasure gives every cell an exact width taken from the line
 * width, and onLayout places the cells left to right at the line's full height. A tap climbs the
 * parent chain to the first ZyEditorView and calls clickEmot with the pack and the tapped
 * emoticon.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

public class ZyEditorEmotPageLineView extends ViewGroup implements View.OnClickListener
{
    private Context      context;
    private EmotPackInfo packInfo;
    private List<EmotInfo> emotList;
    private List<View>     childViews;
    private LayoutInflater inflater;
    private int textColor;
    private int itemWidth;
    private int itemHeight;

    public ZyEditorEmotPageLineView(Context context, EmotPackInfo packInfo, List<EmotInfo> emots)
    {
        super(context);
        // With missing or empty input the fields stay null and no cells are built.
        if (context == null || packInfo == null || emots == null || emots.size() == 0)
            return;

        this.context = context;
        this.packInfo = packInfo;
        this.emotList = emots;
        // These clamps write into the shared packInfo, so every other view reading the same pack
        // sees col of at least 2 and edit sizes of at least 48; an edit size of 48 gives 16 dp
        // image cells after the division by 3 in initParams.
        if (packInfo.col < 2)
            packInfo.col = 2;
        if (this.packInfo.edit_width < 48)
            this.packInfo.edit_width = 48;
        if (this.packInfo.edit_height < 48)
            this.packInfo.edit_height = 48;
        initParams();
    }

    private View createEmotView(EmotInfo emotInfo)
    {
        View view;
        if (packInfo.type == 0)
        {
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, EmotLayoutSpec.CHAR_ITEM_HEIGHT));
            tv.setBackgroundResource(R.drawable.select_zyeditor_emot_char);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setText(emotInfo.sticker_str);
            view = tv;
        }
        else
        {
            // The cell's image is sized to itemWidth by itemHeight and filled by
            // ZyEditorHelper.setBitmap from the emoticon's id and URL.
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.zyeditor_emot_item, null);
            ll.setGravity(Gravity.CENTER);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ll.setOnClickListener(this);
            ImageView iv = (ImageView) ll.findViewById(R.id.zyeditor_emot_item_img);
            ViewGroup.LayoutParams lp = iv.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            ZyEditorHelper.setBitmap(iv, true, emotInfo.id, emotInfo.sticker_url);
            TextView tv = (TextView) ll.findViewById(R.id.zyeditor_emot_item_name);
            tv.setText(emotInfo.name);
            view = ll;
        }
        // The tag carries the EmotInfo that onClick reads back.
        view.setTag(emotInfo);
        view.setOnClickListener(this);
        return view;
    }

    private void initParams()
    {
        inflater = LayoutInflater.from(context);
        textColor = getResources().getColor(R.color.color_A6222222);
        itemWidth = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_width / 3);
        itemHeight = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_height / 3);
        addChildViews();
    }

    private void addChildViews()
    {
        if (childViews != null && childViews.size() > 0)
        {
            return;
        }
        childViews = new ArrayList<View>();
        int itemCount = emotList.size();
        for (int i = 0; i < itemCount; i++)
        {
            // Text packs keep at most four cells, indices 0 to 3; later items in the list are
            // dropped.
            if (i > 3 && packInfo.type == 0)
                break;
            EmotInfo emotInfo = emotList.get(i);
            View view = createEmotView(emotInfo);
            addView(view);
            childViews.add(view);
        }
    }

    /**
     * For image packs, returns the left offset of the first cell's first inner view within that
     * cell; text packs or a line without cells give 0. The value is meaningful only after layout.
     */
    public int getLeftOfChild()
    {
        int result = 0;
        if (1 == packInfo.type && childViews != null && childViews.size() > 0)
        {
            ViewGroup vg = (ViewGroup) childViews.get(0);
            result = vg.getChildAt(0).getLeft();
        }
        return result;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        // Views without an EmotInfo tag are ignored, but the tracking call at the end still runs
        // for every click.
        Object obj = v.getTag();
        if (obj != null && obj instanceof EmotInfo)
        {
            EmotInfo emotInfo = (EmotInfo) obj;
            ViewParent vp = v.getParent();
            while (vp != null)
            {
                if (vp instanceof ZyEditorView)
                {
                    ZyEditorView editorView = (ZyEditorView) vp;
                    editorView.clickEmot(packInfo, emotInfo);
                    break;
                }
                vp = vp.getParent();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Text cells are separated by ITEM_GAP; image cells sit edge to edge because their widths
        // already divide the line.
        int gap = 0;
        if (packInfo.type == 0)
            gap = EmotLayoutSpec.ITEM_GAP;
        final int height = getMeasuredHeight();
        int itemCount = childViews.size();
        int left = 0;
        for (int i = 0; i < itemCount; i++)
        {
            childViews.get(i).layout(left, 0, left + childViews.get(i).getMeasuredWidth(), height);
            left += childViews.get(i).getMeasuredWidth() + gap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemWidth;
        // For text packs the first emoticon's style sets how many cells share the line: style 2
        // gives 1, style 1 gives 2, and anything else gives 4. For example a 1000 px line with
        // four cells and a 20 px gap gives (1000 - 3 * 20) / 4 = 235 px per cell, and onLayout
        // then spaces the cells by the same gap to fill the line.
        if (packInfo.type == 0)
        {
            int singleTab = 4;
            int tabStyle = emotList.get(0).style;
            if (2 == tabStyle)
            {
                singleTab = 1;
            }
            else if (1 == emotList.get(0).style)
            {
                singleTab = 2;
            }
            itemWidth = (width - EmotLayoutSpec.ITEM_GAP * (singleTab - 1)) / singleTab;
        }
        else
        {
            itemWidth = width / packInfo.col;
        }
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        int itemCount = childViews.size();
        for (int i = 0; i < itemCount; i++)
        {
            measureChild(childViews.get(i), itemWidthSpec, heightMeasureSpec);
        }
        // The line is as tall as its first cell, and onLayout stretches every cell to that height.
        setMeasuredDimension(width, childViews.get(0).getMeasuredHeight());
    }
}
