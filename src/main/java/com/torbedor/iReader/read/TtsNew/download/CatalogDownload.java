package com.torbedor.iReader.read.TtsNew.download;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.read.Book.BookHolder;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Loads a book's catalogue: the engine's catalogue of the opened file, and for a book of the
 * server its listening terms (fee chapters, VIP, forbidden for listening) and its chapters' names
 * from the server, kept for the engine (which lists those not downloaded yet when told the
 * catalogue is updated).
 */
public class CatalogDownload {

    /** The catalogue's result. */
    public interface Listener {
        void onChapters(List<ChapterItem> chapterItems);

        void onSuccess(List<ChapterItem> chapterItems);

        void onFail(int code, String message);
    }

    private final BookHolder mHolder;

    private CatalogDownload(BookHolder holder) {
        mHolder = holder;
    }

    public static CatalogDownload create(BookHolder holder) {
        return new CatalogDownload(holder);
    }

    /**
     * True when the catalogue is loaded now; false while the book's terms are fetched (the listener
     * is told then) or when the book has no catalogue (a book of the server always has).
     */
    public boolean start(final Listener listener) {
        final Book book = mHolder.getBook();
        if (book.getChapterCount() == 0 && book.getBookId() <= 0) {
            return false;
        }
        final List<ChapterItem> chapters = book.getChapterList(false, null);
        listener.onChapters(chapters);
        if (book.getBookId() <= 0) {
            listener.onSuccess(chapters);
            return true;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            boolean ok = false;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        book.feeFromChapter = body.optInt("fee_from", -1);
                        book.isVipBook = body.optBoolean("vip_book");
                        book.isVipUser = body.optBoolean("vip_user");
                        book.ttsForbidden = body.optBoolean("tts_forbidden");
                        JSONArray names = body.getJSONArray("chapters");
                        StringBuilder catalog = new StringBuilder();
                        for (int i = 0; i < names.length(); i++) catalog.append(names.getString(i)).append('\n');
                        ok = FILE.writeText(PATH.getCatalogPathName(book.getBookId()), catalog.toString());
                    }
                } catch (Exception e) {
                    ok = false;
                }
            }
            final boolean done = ok;
            IreaderApplication.getInstance().post(() -> {
                if (done) {
                    listener.onSuccess(chapters);
                } else {
                    listener.onFail(-1, null);
                }
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_BOOK_INFO + "?bid=" + book.getBookId()));
        return false;
    }
}
