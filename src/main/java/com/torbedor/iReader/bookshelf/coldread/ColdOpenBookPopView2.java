/*
 * Shows a rounded card on the book city page with slots for four recently read books, each with a
 * cover, a name and a play icon. initViews inflates the layout, collects the slots into parallel
 * arrays indexed 0 to 3, and wires the close button. setBooks walks the history list, stamps each
 * model with its list position, sends an exposure event and binds the slot at the same index. It
 * then labels the card by how long ago the first model was updated. Taps on a cover or name go to
 * the presenter given by setPresenter and are logged using the stamped position.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.adThird.GiveLogger;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;
import com.torbedor.iReader.ui.view.widget.RoundImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * 冷启动续读弹窗 - 多本书
 */
public class ColdOpenBookPopView2 extends ConstraintLayout {

    private RoundImageView firstBookCover;
    private RoundImageView secondBookCover;
    private RoundImageView thirdBookCover;
    private RoundImageView fourthBookCover;
    private TextView firstBookName;
    private TextView secondBookName;
    private TextView thirdBookName;
    private TextView fourthBookName;
    private ImageView firstPlayIcon;
    private ImageView secondPlayIcon;
    private ImageView thirdPlayIcon;
    private ImageView fourthPlayIcon;
    private TextView readTimeText;   // 阅读时间 "今天读过" / "上次读过" / "前天读过" / "昨天读过"
    private BookLibraryPresenter presenter;
    private ImageView closeButton;

    /**
     * Filled at the end of initViews; index i in setBooks picks the same slot in all three arrays,
     * so the list passed in must hold at most four models.
     */
    private final RoundImageView[] bookCovers = new RoundImageView[4];
    private final ImageView[] playIcons = new ImageView[4];
    private final TextView[] bookNames = new TextView[4];

    /**
     * Every constructor runs initViews, so the slots exist whichever way the view is created.
     */
    public ColdOpenBookPopView2(@NonNull Context context) {
        super(context);
        initViews();
    }

    public ColdOpenBookPopView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ColdOpenBookPopView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setBooks(List<ReadHistoryModel> models) {
        // A null or empty list changes nothing and leaves the current visibility as it is.
        if (models != null && models.size() > 0) {
            // The parent is shown as well, which needs the view to be attached to a ViewGroup
            // before this call.
            setVisibility(VISIBLE);
            ((ViewGroup) getParent()).setVisibility(VISIBLE);
            for (int i = 0; i < models.size(); i++) {
                ReadHistoryModel model = models.get(i);
                // Overwrites mDbPosition with the list index so the click report can recover it:
                // the third book gets 2 and is reported as content_number 3, matching its exposure
                // event.
                model.mDbPosition = i;
                int bookId = model.getBookIdInt();
                reportBookShown(bookId, i + 1);
                // 绑定书籍数据
                bindBook(i, model);
            }
            // 设置最近阅读时间
            readTimeText.setVisibility(VISIBLE);
            readTimeText.setText(getRecentReadLabel(models.get(0)));
        }
    }


    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below can find them.
        View.inflate(getContext(), R.layout.cold_open_continue_read, this);

        setBackground(getResources().getDrawable(R.drawable.shape_bg_faa6a6a6_corner_16));
        // Adds 20dp of padding on the left and right, none on top and 14dp at the bottom, each
        // converted to pixels.
        setPadding(Util.dipToPixel2(20), 0, Util.dipToPixel2(20), Util.dipToPixel2(14));

        firstBookCover = findViewById(R.id.iv_first_book_img);
        secondBookCover = findViewById(R.id.iv_second_book_img);
        thirdBookCover = findViewById(R.id.iv_third_book_img);
        fourthBookCover = findViewById(R.id.iv_forth_book_img);

        firstBookName = findViewById(R.id.tv_first_book_name);
        secondBookName = findViewById(R.id.tv_second_book_name);
        thirdBookName = findViewById(R.id.tv_third_book_name);
        fourthBookName = findViewById(R.id.tv_forth_book_name);

        firstPlayIcon = findViewById(R.id.iv_first_play);
        secondPlayIcon = findViewById(R.id.iv_second_play);
        thirdPlayIcon = findViewById(R.id.iv_third_play);
        fourthPlayIcon = findViewById(R.id.iv_forth_play);

        readTimeText = findViewById(R.id.tv_read_time);

        // The id comes from a different library's R class, so the inflated layout must contain a
        // view with that id or the listener call below fails.
        closeButton = findViewById(com.alimm.tanx.ui.R.id.iv_close);
        closeButton.setOnClickListener(v -> {
            // Hides only this card, not the parent that setBooks made visible, and records the
            // closing in ColdReadManager's static flag.
            setVisibility(GONE);
            ColdReadManager.isPopClosed = true;
            reportCloseClick();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // 阻止点击事件传递到父布局
        this.setOnClickListener(v -> SensorsDataAutoTrackHelper.trackViewOnClick(v));

        bookCovers[0] = firstBookCover;
        bookCovers[1] = secondBookCover;
        bookCovers[2] = thirdBookCover;
        bookCovers[3] = fourthBookCover;
        playIcons[0] = firstPlayIcon;
        playIcons[1] = secondPlayIcon;
        playIcons[2] = thirdPlayIcon;
        playIcons[3] = fourthPlayIcon;
        bookNames[0] = firstBookName;
        bookNames[1] = secondBookName;
        bookNames[2] = thirdBookName;
        bookNames[3] = fourthBookName;

    }


    /**
     * 根据最后阅读时间和听/读状态，返回对应标签
     */
    private String getRecentReadLabel(ReadHistoryModel firstModel) {
        // Audio or album entries get the 听 ("listened") wording; all others get 读 ("read").
        boolean isAudio = firstModel.isTingOrAlbum();
        long updateTime = firstModel.updateTime;
        long todayStart = DATE.getTodayStartTime();
        // 86,400,000 ms; the three buckets below are whole days counted back from the start of
        // today.
        long ONE_DAY = 24 * 60 * 60 * 1000L;

        // Bounds are strict. With T as today's start, T minus 1 hour gives yesterday and T minus
        // 30 hours gives the day before. Exactly T also falls into yesterday, and anything at or
        // before T minus 2 days gets the "last time" label.
        if (updateTime > todayStart) {
            return isAudio ? "今天听过" : "今天读过";
        } else if (updateTime > todayStart - ONE_DAY) {
            return isAudio ? "昨天听过" : "昨天读过";
        } else if (updateTime > todayStart - 2 * ONE_DAY) {
            return isAudio ? "前天听过" : "前天读过";
        }
        return isAudio ? "上次听过" : "上次读过";
    }


    private void bindBook(int index, ReadHistoryModel model) {
        bookNames[index].setText(model.bookName);
        // The corner radius is set again on every bind, at 6dp converted to pixels.
        bookCovers[index].setCornerRadius(Util.dipToPixel2(6));
        // The cover and the name share the same handler on the captured model. presenter is read
        // only at tap time, so it must be set by then.
        bookCovers[index].setOnClickListener(v -> {
            presenter.readContinue(model, "继续阅读");
            reportContinueReadClick(model, "继续阅读");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        bookNames[index].setOnClickListener(v -> {
            presenter.readContinue(model, "继续阅读");
            reportContinueReadClick(model, "继续阅读");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The default cover drawable is used as a placeholder while the image loads.
        PluginRely.loadImage(bookCovers[index], model.getBookCover(), 0, 0, R.drawable.book_cover_default, PluginRely.getDrawable(R.drawable.book_cover_default), null);
        // The play icon is only ever switched on here, for audio or album entries.
        if (model.isTingOrAlbum()) {
            playIcons[index].setVisibility(VISIBLE);
        }
    }


    /**
     * Exposure event sent once per bound book; index is the 1-based position passed by setBooks.
     */
    private void reportBookShown(int bookId, int index) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "书城");
            jsonObject.put("position", "继续阅读");
            jsonObject.put("content", "阅读进度信息展示");
            jsonObject.put("item_id", bookId);
            jsonObject.put("item_type", "button");
            jsonObject.put("window_type", "多本书");
            jsonObject.put("content_number", index);
            GiveLogger.trackEvent("get_Item", jsonObject);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Close event for the card as a whole, so it carries no book id or position.
     */
    private void reportCloseClick() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "书城");
            jsonObject.put("position", "继续阅读");
            jsonObject.put("item_type", "button");
            jsonObject.put("content", "阅读进度信息展示");
            jsonObject.put("button", "关闭");
            jsonObject.put("window_type", "多本书");
            GiveLogger.trackEvent("click_Item", jsonObject);
        } catch (Exception e ) {
            LOG.e(e);
        }
    }

    /**
     * Takes item_id from the raw bookId field rather than getBookIdInt, and content_number from
     * the position stamped in setBooks.
     */
    private void reportContinueReadClick(ReadHistoryModel model, String button) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "书城");
            jsonObject.put("position", "继续阅读");
            jsonObject.put("item_type", "button");
            jsonObject.put("content", "阅读进度信息展示");
            jsonObject.put("button", button);
            jsonObject.put("window_type", "多本书");
            jsonObject.put("item_id", model.bookId);
            jsonObject.put("content_number", model.mDbPosition + 1);
            GiveLogger.trackEvent("click_Item", jsonObject);
        } catch (Exception e ) {
            LOG.e(e);
        }
    }


    /**
     * Must be called before any tap on a cover or name, since the click handlers call into this
     * presenter.
     */
    public void setPresenter(BookLibraryPresenter mPresenter) {
        this.presenter = mPresenter;
    }


}
