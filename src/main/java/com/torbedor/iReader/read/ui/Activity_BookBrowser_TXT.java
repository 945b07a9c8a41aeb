package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's reader page over the reading engine core's stand-in (the engine itself is a renderer):
 * shows the book's current chapter as plain text, from the book file through the engine's core or,
 * without the file or past its last chapter, from the server's book detail; previous/next chapter,
 * opened at the listening position (CHAPTER:OFFSET) when one is given. A chapter
 * the server gives without its text (not bought, or a VIP book's for a free user) says so and opens
 * the purchase page. Each chapter shown is recorded in the reading history, and the time the page is
 * in front in today's reading time.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    public static final String KEY_BOOK_PATH = "bookPath";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_CHAP_INDEX = "chapIndex";
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_TTS_POSITION = "ttsPosition";

    private final ReadHistoryModel mRecord = new ReadHistoryModel();
    /** Name, text (null when not bought) and the server's fee_type of each chapter. */
    private final List<String[]> mChapters = new ArrayList<>();
    private long mFrontSince;
    private TextView mName;
    private TextView mChapter;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_browser);
        mName = findViewById(R.id.reader_book_name);
        mChapter = findViewById(R.id.reader_chapter_name);
        mContent = findViewById(R.id.reader_content);
        findViewById(R.id.reader_prev).setOnClickListener(v -> showChapter(mRecord.chapIndex - 1));
        findViewById(R.id.reader_next).setOnClickListener(v -> {
            if (mRecord.chapIndex + 1 >= mChapters.size() && mRecord.bookId != null) {
                loadFromServer(Integer.parseInt(mRecord.bookId), mRecord.chapIndex + 1);
            } else {
                showChapter(mRecord.chapIndex + 1);
            }
        });

        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        String path = extras.getString(KEY_BOOK_PATH);
        int bookId = extras.getInt(KEY_BOOK_ID, 0);
        if (!FILE.isExist(path) && bookId > 0) {
            // without its file the book is read from the shelf's copy when there is one
            BookItem onShelf = DBAdapter.getInstance().queryBookID(bookId);
            if (onShelf != null && FILE.isExist(onShelf.mFile)) {
                path = onShelf.mFile;
            }
        }
        if (FILE.isExist(path)) {
            for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
                if (path.equals(b.mFile)) {
                    bookId = b.mBookID;
                    mRecord.bookName = b.mName;
                }
            }
        }
        ReadHistoryModel old = FILE.isExist(path) ? ReadHistoryDao.getInstance().queryByPath(path) : null;
        if (old == null && bookId > 0) {
            old = ReadHistoryDao.getInstance().queryByBookId(String.valueOf(bookId));
        }
        mRecord.bookId = bookId > 0 ? String.valueOf(bookId) : null;
        mRecord.type = ReadHistoryModel.TYPE_BOOK;
        String ttsPosition = extras.getString(KEY_TTS_POSITION);
        mRecord.chapIndex = !TextUtils.isEmpty(ttsPosition) ? Integer.parseInt(ttsPosition.split(":")[0])
                : extras.containsKey(KEY_CHAP_INDEX) ? extras.getInt(KEY_CHAP_INDEX) : old == null ? 0 : old.chapIndex;
        mRecord.readposition = extras.containsKey(KEY_READ_POSITION) ? extras.getString(KEY_READ_POSITION) : old == null ? null : old.readposition;
        if (old != null) {
            mRecord.cover = old.cover;
            if (mRecord.bookName == null) mRecord.bookName = old.bookName;
        }

        if (FILE.isExist(path)) {
            mRecord.bookPath = path;
            if (mRecord.bookName == null) mRecord.bookName = new File(path).getName();
            readFile(path);
        }
        if (!mChapters.isEmpty() && (mRecord.chapIndex < mChapters.size() || bookId <= 0)) {
            showChapter(mRecord.chapIndex);
        } else if (bookId > 0) {
            // the chapter is not in the book file (or there is none): from the server
            mContent.setText(R.string.reader_loading);
            loadFromServer(bookId, mRecord.chapIndex);
        } else {
            mContent.setText(R.string.reader_no_book);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFrontSince = SystemClock.elapsedRealtime();
    }

    /** The time the page was in front counts as today's reading time. */
    @Override
    protected void onPause() {
        super.onPause();
        Util.addTodayReadingTime((SystemClock.elapsedRealtime() - mFrontSince) / 1000);
    }

    /** The book file's chapters through the reading engine's core; a file without chapters is one. */
    private void readFile(String path) {
        EngineBaseCore core = new EngineBaseCore(null);
        if (core.openBook(path, null) == 0) {
            for (ChapterItem c : core.getCatalog()) {
                StringBuilder text = new StringBuilder();
                JNIPositionContent[] pieces = core.getTTSContent(c.getId() + ":0", 0, 0, 0, false, new ZLError());
                for (int i = 0; pieces != null && i < pieces.length; i++) text.append(pieces[i].content);
                mChapters.add(new String[]{c.getName(), text.toString()});
            }
            return;
        }
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            if (!text.trim().isEmpty()) mChapters.add(new String[]{mRecord.bookName, text});
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void loadFromServer(int bookId, int chapIndex) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            List<String[]> chapters = new ArrayList<>();
            String name = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        name = body.optString("name");
                        JSONArray list = body.optJSONArray("chapters");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject c = list.getJSONObject(i);
                            chapters.add(new String[]{c.optString("name"), c.has("content") ? c.getString("content") : null,
                                    c.optString("fee_type")});
                        }
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            final String bookName = name;
            IreaderApplication.getInstance().post(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (chapters.size() <= mChapters.size()) {
                    if (mChapters.isEmpty()) mContent.setText(R.string.reader_load_failed);
                    else showChapter(Math.min(chapIndex, mChapters.size() - 1));
                    return;
                }
                if (!TextUtils.isEmpty(bookName)) mRecord.bookName = bookName;
                // the chapters past those of the book file
                mChapters.addAll(chapters.subList(mChapters.size(), chapters.size()));
                showChapter(chapIndex);
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_DETAIL + "?bid=" + bookId));
    }

    private void showChapter(int index) {
        if (mChapters.isEmpty()) {
            return;
        }
        int chap = Math.max(0, Math.min(index, mChapters.size() - 1));
        if (chap != mRecord.chapIndex) {
            mRecord.readposition = null;
        }
        mRecord.chapIndex = chap;
        mRecord.chapName = mChapters.get(chap)[0];
        mName.setText(mRecord.bookName);
        mChapter.setText(mRecord.chapName);
        String[] chapter = mChapters.get(chap);
        if (chapter[1] != null) {
            mContent.setText(chapter[1]);
        } else {
            mContent.setText(R.string.reader_chapter_fee);
            ActivityFee.startFee(this, ("2".equals(chapter[2]) ? URL.URL_TTS_VIP : URL.URL_TTS_FEE) + "?bid=" + mRecord.bookId,
                    0, false, false, 0f, null);
        }
        mRecord.isLastReadStatusTTS = "false";
        mRecord.updateTime = System.currentTimeMillis();
        ReadHistoryDao.getInstance().save(mRecord);
    }
}
