package com.torbedor.iReader.read.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader (the reading engine is a renderer): shows the book's current chapter as
 * plain text, from the book file (chapters written as name, blank line, text, blank line) or, without
 * the file, from the server's book detail; previous/next chapter. Each chapter shown is recorded in
 * the reading history.
 */
public class Activity_BookBrowser_TXT extends ActivityBase {

    public static final String KEY_BOOK_PATH = "bookPath";
    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_CHAP_INDEX = "chapIndex";
    public static final String KEY_READ_POSITION = "readPosition";
    public static final String KEY_TTS_POSITION = "ttsPosition";

    private final ReadHistoryModel mRecord = new ReadHistoryModel();
    private final List<String[]> mChapters = new ArrayList<>();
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
        findViewById(R.id.reader_next).setOnClickListener(v -> showChapter(mRecord.chapIndex + 1));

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
        mRecord.chapIndex = extras.containsKey(KEY_CHAP_INDEX) ? extras.getInt(KEY_CHAP_INDEX) : old == null ? 0 : old.chapIndex;
        mRecord.readposition = extras.containsKey(KEY_READ_POSITION) ? extras.getString(KEY_READ_POSITION) : old == null ? null : old.readposition;
        if (old != null) {
            mRecord.cover = old.cover;
            if (mRecord.bookName == null) mRecord.bookName = old.bookName;
        }

        if (FILE.isExist(path)) {
            mRecord.bookPath = path;
            if (mRecord.bookName == null) mRecord.bookName = new File(path).getName();
            readFile(path);
            showChapter(mRecord.chapIndex);
        } else if (bookId > 0) {
            mContent.setText(R.string.reader_loading);
            loadFromServer(bookId);
        } else {
            mContent.setText(R.string.reader_no_book);
        }
    }

    private void readFile(String path) {
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            String[] parts = text.trim().split("\n\n");
            if (parts.length >= 2 && parts.length % 2 == 0) {
                for (int i = 0; i < parts.length; i += 2) {
                    mChapters.add(new String[]{parts[i], parts[i + 1]});
                }
            } else {
                mChapters.add(new String[]{mRecord.bookName, text});
            }
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private void loadFromServer(int bookId) {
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
                            chapters.add(new String[]{c.optString("name"), c.optString("content")});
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
                if (chapters.isEmpty()) {
                    mContent.setText(R.string.reader_load_failed);
                    return;
                }
                if (!TextUtils.isEmpty(bookName)) mRecord.bookName = bookName;
                mChapters.addAll(chapters);
                showChapter(mRecord.chapIndex);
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
        mContent.setText(mChapters.get(chap)[1]);
        mRecord.isLastReadStatusTTS = "false";
        mRecord.updateTime = System.currentTimeMillis();
        ReadHistoryDao.getInstance().save(mRecord);
    }
}
