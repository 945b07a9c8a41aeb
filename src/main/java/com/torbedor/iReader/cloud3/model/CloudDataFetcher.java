/*
 * Loads three cloud-shelf lists and hands them to listeners or to the presenter's view: purchased
 * albums fetched page by page over HTTP, cloud books synced by a sync task and then read back from
 * CloudManager, and reserve books fetched over HTTP and split by their shelf flag. Network
 * callbacks parse responses on their own thread, a private HandlerThread runs album sorting,
 * searches and local book queries, and results are posted back through mainHandler or the view's
 * handler before the UI uses them. The fields albums, reserveData and the split reserve beans are
 * shared by the HTTP callback thread, the work thread and the main thread. A fetch or sync has to
 * finish before loadAlbums or a search has data to work on, and release stops the work thread.
 */
package com.torbedor.iReader.cloud3.model;

import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.idejian.LangYRead.sync.SyncTimeStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SettingsStore;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.CloudSyncFactory;
import com.torbedor.iReader.cloud3.CloudSyncTask;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonListParser;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.HttpTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云书架数据获取层
 * 封装所有数据获取逻辑，提供回调接口给Presenter
 */
public class CloudDataFetcher {

    /**
     * Receives album results on the main thread; hasMore is true when the last fetched page held
     * at least one album, and a null list with false is sent when the fetch succeeded but nothing
     * is loaded.
     */
    public interface AlbumLoadListener {
        void onAlbumsLoaded(List<CloudAlbum> albums, boolean hasMore);
        void onAlbumsFailed();
    }

    /**
     * Receives cloud book results on the main thread; onLoadFailed is used when no books exist and
     * no sync has finished, and onCursorLoaded is only ever called here with two nulls, after a
     * sync that left the store empty.
     */
    public interface BookLoadListener {
        void onSuccess(List<CloudBook> books);
        void onLoadFailed();
        void onCursorLoaded(Cursor cursor, List<String> pathList);
    }

    public interface ResultCallback {
        void onResult(String message, boolean success);
    }

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread no matter which
     * thread builds this object.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    //---------------专辑相关------------
    /**
     * Replaced, never changed in place, on the main thread, so a sort or search reading it on the
     * work thread sees a whole list.
     */
    volatile List<Album> albums;
    /**
     * Last page merged into albums; a refresh fetch requests albumPage + 1, and a non-refresh
     * result resets it to 1.
     */
    int albumPage = 1;
    /**
     * Set from the size of the most recent page only, and read on the main thread when a sorted
     * list is delivered.
     */
    boolean hasMoreAlbums;
    /**
     * Cleared at the start of every fetchAlbums and set on the main thread once a success response
     * is handled; loadAlbums uses it to tell an empty result apart from a failed one.
     */
    boolean albumListLoaded;
    //---------------数据操作线程：用于专辑和搜索逻辑------------------
    private HandlerThread workThread;
    private Handler workHandler;

    //---------------书籍相关------------------
    private volatile CloudReserveBean reserveData;
    /**
     * Items whose isShelf flag is true; unshelvedReserve holds the rest, and both carry the
     * response's tip message.
     */
    private CloudReserveBean shelvedReserve;
    private CloudReserveBean unshelvedReserve;
    /**
     * Target of searchReserveBooks: its list is replaced by each search and the bean itself is
     * handed to the view.
     */
    private CloudReserveBean filteredReserve;
    /**
     * False from the start of fetchReserveList until a data response is handled on the main
     * thread; an error response leaves it false.
     */
    private boolean reserveLoaded;
    /**
     * Written only by searchAlbums, which assigns a new list on every run.
     */
    private List<CloudAlbum> filteredItems;
    private boolean shelfLoaded;
    /**
     * Set true when a sync finishes and false when it fails, both on the main thread;
     * LocalBookResultRunnable treats an empty list as a failure only while this is false.
     */
    boolean bookSynced;
    /**
     * Most recent sync task, kept so release can cancel it.
     */
    private CloudSyncTask syncTask;
    /**
     * Cleared just before a sync starts and set back in onError or onFinish on the sync callback
     * thread; while it is false, syncCloudBooks only reloads the manager.
     */
    boolean syncIdle = true;

    /**
     * The thread starts at construction, so every instance owns a running thread until release is
     * called.
     */
    public CloudDataFetcher() {
        this.workThread = new HandlerThread("CloudBookWorkThread");
        workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
    }

    /**
     * Maps the cloud book sort type to a CloudManager query: 0 all books, 1 and 2 the two sides of
     * getBooks, 3 other books; any other value gives null, which callers treat as an empty result.
     * Runs on the work thread when called from LocalBookLoadRunnable or searchCloudBooks.
     */
    final List<CloudBook> queryBooksByType(int type) {
        switch (type) {
            case 0:
                return CloudManager.getInstance().getAllBooks();
            case 1:
                return CloudManager.getInstance().getBooks(true);
            case 2:
                return CloudManager.getInstance().getBooks(false);
            case 3:
                return CloudManager.getInstance().getOtherBooks();
            default:
                return null;
        }
    }

    /**
     * Returns true when the resume tip state check reports 0; for one channel only the recent
     * window is checked, for all others the state as a whole.
     */
    final boolean shouldShowResumeTip() {
        boolean result;
        if ("124002".equals(Device.channelId)) {
            // 该渠道只检查最近5分钟内的提示状态
            long windowStart = Util.getServerTimeOrPhoneTime() - 5 * 60 * 1000L;
            result = SettingsStore.getInstance().checkStateSince("cloud_resume_tip", windowStart) == 0;
        } else {
            result = SettingsStore.getInstance().checkState("cloud_resume_tip") == 0;
        }

        return result;
    }

    /**
     * Never returns null: on any exception the bean is returned with whatever was filled before
     * it. A missing body makes the first optString throw, leaving mBookList null; a non-object
     * array element throws partway through, keeping the items added before it. Missing keys read
     * as empty strings and isShelf as false.
     */
    private CloudReserveBean parseReserveBean(String plain) {
        CloudReserveBean bean = new CloudReserveBean();
        try {
            JSONObject root = new JSONObject(plain);
            JSONObject body = root.optJSONObject("body");

            bean.mTipMessage = body.optString("tipMessage");
            JSONArray bookArray = body.optJSONArray("bookList");
            if (bookArray != null) {
                // The list is attached before the loop, so items parsed before an exception stay
                // in the returned bean.
                bean.mBookList = new ArrayList<>();
                for (int i = 0; i < bookArray.length(); i++) {
                    JSONObject itemJson = bookArray.optJSONObject(i);
                    CloudReserveBean.ReserveBookItem item = new CloudReserveBean.ReserveBookItem();
                    item.id = itemJson.optString("id");
                    item.name = itemJson.optString("name");
                    item.author = itemJson.optString("author");
                    item.picUrl = itemJson.optString("picUrl");
                    item.createTime = itemJson.optString("createTime");
                    item.isbn = itemJson.optString("isbn");
                    item.bookUrl = itemJson.optString("bookUrl");
                    item.buyUrl = itemJson.optString("buyUrl");
                    item.bottom = itemJson.optString("bottom");
                    item.isShelf = itemJson.optBoolean("isShelf");
                    bean.mBookList.add(item);
                }
            }
        } catch (Exception e) {
            // 解析异常时返回已解析的部分，避免影响页面
        }

        return bean;
    }

    public boolean isBookSynced() {
        return bookSynced;
    }

    /**
     * Looper quit drops work not yet run, so queued sorts and searches never report back; the sync
     * task is cancelled after the thread stops.
     */
    public void release() {
        workThread.quit();
        if (syncTask != null) {
            syncTask.cancel();
        }
    }

    /**
     * Removes the item by equals from all four reserve beans so every view of the list stays
     * consistent; a null bean or null or empty list is skipped. Runs on the caller's thread.
     */
    public void removeReserveBook(CloudReserveBean.ReserveBookItem item) {
        if (reserveData != null) {
            List<CloudReserveBean.ReserveBookItem> reserveBooks = reserveData.mBookList;
            if (reserveBooks != null && reserveBooks.size() > 0) {
                reserveData.mBookList.remove(item);
            }
        }

        if (shelvedReserve != null) {
            List<CloudReserveBean.ReserveBookItem> remaining = shelvedReserve.mBookList;
            if (remaining != null && remaining.size() > 0) {
                shelvedReserve.mBookList.remove(item);
            }
        }

        if (unshelvedReserve != null) {
            List<CloudReserveBean.ReserveBookItem> others = unshelvedReserve.mBookList;
            if (others != null && others.size() > 0) {
                unshelvedReserve.mBookList.remove(item);
            }
        }

        if (filteredReserve != null) {
            List<CloudReserveBean.ReserveBookItem> completed = filteredReserve.mBookList;
            if (completed != null && completed.size() > 0) {
                filteredReserve.mBookList.remove(item);
            }
        }
    }

    /**
     * Runs on the work thread and binds the result through the view's handler with resultTag. A
     * non-empty keyword keeps albums whose name or author contains it as a case-sensitive
     * substring, and sortType is then used only for ordering; an empty keyword falls back to the
     * same filter as AlbumSortRunnable.
     */
    public void searchAlbums(String keyword, CloudPresenter cloudPresenter, int resultTag, int sortType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again before posting, since the view can go away while the work thread
                // filters and sorts.
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) {
                    return;
                }

                // Assigned before the emptiness check, so with no albums loaded the view still
                // gets an empty list rather than an earlier result.
                filteredItems = new ArrayList<>();
                // 1. 搜索过滤
                if (albums != null && albums.size() > 0) {
                    if (!TextUtils.isEmpty(keyword)) {
                        for (int i = 0; i < albums.size(); i++) {
                            Album album = albums.get(i);
                            boolean nameMatch = album.name.contains(keyword);
                            boolean authorMatch = album.author.contains(keyword);
                            if (nameMatch || authorMatch) {
                                filteredItems.add(album);
                            }
                        }
                    } else {   //关闭搜索的时候
                        // Sort type 2 also queries the local database once per album, which is why
                        // this runs off the main thread.
                        if (sortType == 2) {
                            for (int i = 0; i < albums.size(); i++) {
                                Album album = albums.get(i);
                                // 只保留本地数据库中没有的专辑
                                if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                                    filteredItems.add(album);
                                }
                            }
                        } else {
                            filteredItems.addAll(albums);
                        }
                    }

                    // 2. 排序
                    Collections.sort(filteredItems, new Comparator<CloudAlbum>() {
                        @Override
                        public int compare(CloudAlbum l, CloudAlbum r) {
                            if (sortType != 0) {
                                return l.getPinYin().compareTo(r.getPinYin());
                            } else {
                                return Long.compare(r.getTime(), l.getTime());
                            }
                        }
                    });
                }

                // 3. 回调 UI（二次判空，防止排序过程中 Presenter 被销毁）
                // The UI binds this search's list, not the field a later search replaces.
                final List<CloudAlbum> items = filteredItems;
                if (cloudPresenter != null && cloudPresenter.getView() != null &&
                        cloudPresenter.getView().getHandler() != null) {
                    cloudPresenter.getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                cloudPresenter.getView().bindBuyedAlbumList(items, true, false, resultTag);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the work thread; a non-empty keyword searches the CloudManager store and ignores
     * sortType, an empty one lists books by sortType, which can give null for an unknown type.
     */
    public void searchCloudBooks(String keyword, CloudPresenter cloudPresenter, int resultTag, int sortType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) {
                    return;
                }
                List<CloudBook> books = null;
                if (!TextUtils.isEmpty(keyword)) {
                    books = CloudManager.getInstance().searchBooks(keyword);
                } else {
                    books = queryBooksByType(sortType);
                }

                if (cloudPresenter != null && cloudPresenter.getView() != null &&
                        cloudPresenter.getView().getHandler() != null) {
                    // books is assigned twice, so it is not effectively final and the anonymous
                    // Runnable below can only capture this copy.
                    List<CloudBook> finalBooks = books;
                    cloudPresenter.getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                cloudPresenter.getView().bindCloudBookList(null, finalBooks, true, resultTag);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Asks the network, bypassing the cache, for page 1, or with refresh for the page after the
     * last one loaded. refresh decides whether the result replaces or extends the album list.
     * albumListLoaded stays false until a successful response is handled.
     */
    public void fetchAlbums(CloudPresenter presenter, AlbumLoadListener listener, boolean refresh) {
        // The listener keeps refresh so the result handler knows whether to replace or append the
        // page.
        PluginRely.IPluginHttpListener albumhttpListener = new AlbumHttpListener(this, presenter, refresh, listener);
        albumListLoaded = false;
        // For example with albumPage 3 a refresh asks for page=4, while a non-refresh call always
        // asks for page=1.
        String albumUrl = URL.appendURLParam(URL.URL_VOICE_ASSET_LIST + "&page=" + (refresh ? albumPage + 1 : 1) + "&reqType=" + 0);
        PluginRely.getUrlString(HttpChannel.CacheMode.NET_ONLY.getRequstType(), albumUrl, albumhttpListener, null);
    }

    public boolean isReserveLoaded() {
        return reserveLoaded;
    }

    public boolean isShelfLoaded() {
        return shelfLoaded;
    }

    /**
     * Expects to be called on the main thread, where it reads albums. With nothing loaded it
     * answers through mainHandler without touching the work thread: an empty success if the last
     * fetch was handled, a failure otherwise. With albums present it sorts them on the work
     * thread.
     */
    public void loadAlbums(int sortType, AlbumLoadListener listener) {
        if (albums == null || albums.size() == 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (albumListLoaded) {
                        listener.onAlbumsLoaded(null, false);
                    } else {
                        listener.onAlbumsFailed();
                    }
                }
            });
            return;
        }

        workHandler.post(new AlbumSortRunnable(this, sortType, listener));
    }

    /**
     * Reads only the CloudManager store, on the work thread, and does not touch the network.
     */
    public void loadCloudBooks(int sortType, BookLoadListener listener) {
        workHandler.post(new LocalBookLoadRunnable(this, sortType, listener));
    }

    /**
     * Runs on the work thread. filteredReserve's list is rebuilt only when reserveData has items;
     * otherwise the view receives filteredReserve as it stands. An empty keyword copies the list
     * chosen by sortType through getReserveByType.
     */
    public void searchReserveBooks(String keyword, CloudPresenter cloudPresenter, int resultTag, int sortType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudPresenter == null || cloudPresenter.getView() == null ||
                        cloudPresenter.getView().getHandler() == null) {
                    return;
                }

                if (reserveData != null && reserveData.mBookList != null && reserveData.mBookList.size() > 0) {
                    // filteredReserve was set in the same response handler as a non-empty
                    // reserveData, so it exists whenever this branch is reached.
                    filteredReserve.mBookList = new ArrayList<>();
                    if (!TextUtils.isEmpty(keyword)) {
                        for (int i = 0; i < reserveData.mBookList.size(); i++) {
                            CloudReserveBean.ReserveBookItem item = reserveData.mBookList.get(i);
                            // Substring match is case-sensitive, the same as the album search.
                            boolean nameMatch = item.name.contains(keyword);
                            boolean authorMatch = item.author.contains(keyword);
                            if (nameMatch || authorMatch) {
                                filteredReserve.mBookList.add(item);
                            }
                        }
                    } else {
                        filteredReserve.mBookList.addAll(getReserveByType(sortType).mBookList);
                    }
                }

                if (cloudPresenter != null && cloudPresenter.getView() != null &&
                        cloudPresenter.getView().getHandler() != null) {
                    cloudPresenter.getView().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                // The field is read when this Runnable runs on the view's thread,
                                // not when the search finished.
                                cloudPresenter.getView().bindReserveBookList(filteredReserve, true, resultTag);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends MSG_BOOK_EXISTS with the item to the view's handler only when the server answers with
     * a true mes flag. The id comes from mBookId for a CloudBook or id for a reserve item; any
     * other type sends the request with nothing after bookId=. Errors and unparsable replies are
     * dropped without a message.
     */
    public void notifyBookExists(CloudPresenter presenter, CloudAlbum item) {
        String bookId = "";
        if (item instanceof CloudBook) {
            CloudBook cloudBook = (CloudBook) item;
            bookId = String.valueOf(cloudBook.mBookId);
        } else if (item instanceof CloudReserveBean.ReserveBookItem) {
            CloudReserveBean.ReserveBookItem reserveBook = (CloudReserveBean.ReserveBookItem) item;
            bookId = reserveBook.id;
        }
        String bookExistUrl = URL.URL_EXIST_ASSET_BOOK + "&bookId=" + bookId;

        HttpChannel httpChannel = new HttpChannel();
        HttpEventListener notifyListener = new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpTask httpTask, int event, Object obj) {
                switch (event) {
                    case HttpChannel.EVENT_DATA:
                        if (obj != null && obj instanceof String) {
                            try {
                                String dataJson = (String) obj;
                                JSONObject jsonObject = new JSONObject(dataJson);
                                // optBoolean gives false when mes is missing or not a boolean, so
                                // such replies send no message.
                                boolean boughtResult = jsonObject.optBoolean("mes");
                                if (boughtResult) {
                                    Message msg = Message.obtain();
                                    msg.what = CloudFragment.MSG_BOOK_EXISTS;
                                    msg.obj = item;
                                    // sendMessage is called from the HTTP callback thread; the
                                    // handler delivers the message on its own thread.
                                    presenter.getView().getHandler().sendMessage(msg);
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        httpChannel.setOnHttpEventListener(notifyListener);
        String url = URL.appendURLParam(bookExistUrl);
        httpChannel.getUrlString(url);
    }

    public boolean isAlbumListLoaded() {
        return albumListLoaded;
    }

    /**
     * Fetches the reserve list, splits it by shelf flag off the main thread, then on the main
     * thread marks it loaded and either reruns the current search or binds the bean chosen by the
     * view's reserve sort.
     */
    public void fetchReserveList(CloudPresenter cloudPresenter) {
        HttpChannel httpChannel = new HttpChannel();
        HttpEventListener reserveListener = new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpTask httpTask, int event, Object obj) {
                switch (event) {
                    // An error binds a null list with false on the main thread and leaves
                    // reserveLoaded false.
                    case HttpChannel.EVENT_ERROR:
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cloudPresenter.getView() != null) {
                                    cloudPresenter.getView().bindReserveBookList(null, false);
                                }
                            }
                        });
                        break;

                    case HttpChannel.EVENT_DATA:
                        if (obj != null && obj instanceof String) {
                            // Built on the HTTP callback thread, before the main-thread post
                            // below. The fields are set only once the beans are whole, reserveData
                            // last, so a search on the work thread never meets half of them.
                            CloudReserveBean parsed = parseReserveBean((String) obj);

                            // When the parsed list is empty or missing, the three split beans are
                            // left as they were and only reserveData is replaced.
                            if (parsed != null && parsed.mBookList != null && parsed.mBookList.size() > 0) {
                                CloudReserveBean shelved = new CloudReserveBean();
                                CloudReserveBean unshelved = new CloudReserveBean();
                                // The filtered bean gets the tip message but no list;
                                // searchReserveBooks fills its list later.
                                CloudReserveBean filtered = new CloudReserveBean();

                                List<CloudReserveBean.ReserveBookItem> shelfLocalList = new ArrayList<>();
                                List<CloudReserveBean.ReserveBookItem> shelfCloudList = new ArrayList<>();
                                for (int i = 0; i < parsed.mBookList.size(); i++) {
                                    CloudReserveBean.ReserveBookItem serverItem = parsed.mBookList.get(i);

                                    // For example three items flagged true, false, true give a
                                    // shelved list of two and an unshelved list of one, each in
                                    // server order.
                                    if (serverItem.isShelf) {
                                        shelfLocalList.add(serverItem);
                                    } else {
                                        shelfCloudList.add(serverItem);
                                    }
                                }

                                shelved.mBookList = shelfLocalList;
                                unshelved.mBookList = shelfCloudList;

                                shelved.mTipMessage = parsed.mTipMessage;
                                unshelved.mTipMessage = parsed.mTipMessage;
                                filtered.mTipMessage = parsed.mTipMessage;
                                shelvedReserve = shelved;
                                unshelvedReserve = unshelved;
                                filteredReserve = filtered;
                            }
                            reserveData = parsed;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Set only here, on the main thread, after the fields above
                                    // are in place.
                                    reserveLoaded = true;
                                    if (cloudPresenter.getView() != null) {
                                        // In search mode the current search text, tag and reserve
                                        // sort type are reapplied so the view keeps showing
                                        // filtered results.
                                        if (cloudPresenter.getView().isInSearchMode()) {
                                            searchReserveBooks(CloudPresenter.sSearchText, cloudPresenter, cloudPresenter.getView().mReserveChangeDataTag, cloudPresenter.getView().getSortTypeReserve());
                                        } else {
                                            // reserveData is the default, so a reserve sort value
                                            // other than 0, 1 or 2 binds the full list.
                                            CloudReserveBean book = reserveData;
                                            switch (cloudPresenter.getView().mReserveSort) {
                                                case 0:
                                                    book = reserveData;
                                                    break;
                                                case 1:
                                                    book = shelvedReserve;
                                                    break;
                                                case 2:
                                                    book = unshelvedReserve;
                                                    break;
                                            }

                                            cloudPresenter.getView().bindReserveBookList(book, true);
                                        }
                                    }
                                }
                            });
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Cleared before the request goes out so isReserveLoaded reports false for as long as it
        // runs.
        reserveLoaded = false;
        httpChannel.setOnHttpEventListener(reserveListener);
        httpChannel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_RESERVE));
    }

    /**
     * Reloads the CloudManager store on every call, then starts a sync only if none is running.
     * The stored last sync time is passed only when the book directory matches the one recorded at
     * the last successful sync; otherwise 0 is passed. Both outcomes are handed to the listener on
     * the main thread.
     */
    public void syncCloudBooks(CloudPresenter cloudPresenter, BookLoadListener listener) {
        CloudManager manager = CloudManager.getInstance();
        manager.reload();

        // The reload above still happens when a sync is already running; only the second sync is
        // skipped.
        if (!syncIdle) {
            return;
        }

        long lastSyncTime;
        String lastPath = SPHelper.getInstance().getString("key_last_sync_cloud_path", "");
        if (lastPath.equals(PATH.getBookDir())) {
            lastSyncTime = SyncTimeStore.getInstance().getLastSyncTime();
        } else {
            lastSyncTime = 0;
        }

        // Cleared before startSync so a call made while this sync runs returns early.
        syncIdle = false;
        syncTask = CloudSyncFactory.create().startSync(new ICloudBookShelfListener<CloudBook>() {
            @Override
            public void onError(String error) {
                syncIdle = true;
                // The count is read on the sync callback thread and captured for the main-thread
                // post.
                int serverCount = CloudManager.getInstance().getBookCount();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookSynced = false;
                        if (listener != null) {
                            // A failure is shown only when the store holds no books; with stored
                            // books the list is loaded from the store instead, so the UI keeps
                            // showing them.
                            if (serverCount < 1) {
                                // 刷新失败
                                listener.onLoadFailed();
                                int type = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
                                // The unload event is logged only when getNetTypeImmediately
                                // reports a network type other than -1.
                                if (type != -1) {
                                    EventMapData eventMapData = new EventMapData();
                                    eventMapData.page_type = "my_book";
                                    eventMapData.page_name = "我的书籍";
                                    eventMapData.page_key = "";
                                    eventMapData.cli_res_type = "show";
                                    SimpleArrayMap<String, String> map = new ArrayMap<>();
                                    map.put("status", "unload");//load/unload :已加载/未加载
                                    eventMapData.ext = map;
                                    Util.showEvent(eventMapData);
                                }
                            } else {
                                if (cloudPresenter != null && cloudPresenter.getView() != null) {
                                    loadCloudBooks(cloudPresenter.getView().getSortTypeCloudBook(), listener);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinish(int code, List<CloudBook> books, int newCount, int totalCount) {
                syncIdle = true;

                // Only a non-empty result is saved, and only then is the book directory recorded,
                // so later syncs pass the stored time only after a sync that returned books.
                if (books != null && books.size() > 0) {
                    CloudManager.getInstance().saveBooks(books);
                    // 记录本次同步时的书籍目录
                    SPHelper.getInstance().setString("key_last_sync_cloud_path", PATH.getBookDir());
                }

                int serverCount = CloudManager.getInstance().getBookCount();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bookSynced = true;
                        if (cloudPresenter != null && cloudPresenter.getView() != null) {
                            if (cloudPresenter.getView().isInSearchMode()) {
                                searchCloudBooks(CloudPresenter.sSearchText, cloudPresenter, cloudPresenter.getView().mBookChangeDataTag, cloudPresenter.getView().getSortTypeCloudBook());
                            } else {
                                // An empty store is reported through onCursorLoaded with two nulls
                                // instead of running a query that would return nothing.
                                if (serverCount == 0) {
                                    listener.onCursorLoaded(null, null);
                                } else {
                                    loadCloudBooks(cloudPresenter.getView().getSortTypeCloudBook(), listener);
                                }
                            }

                            // The tip is shown only when its state check passes and its text is
                            // not empty, and the SettingsStore entry is removed right after the
                            // toast.
                            if (shouldShowResumeTip()) {
                                String toastText = SPHelper.getInstance().getString("cloud_resume_tip", null);
                                if (!TextUtils.isEmpty(toastText)) {
                                    PluginRely.showToast(toastText);
                                    SettingsStore.getInstance().remove("cloud_resume_tip");
                                }
                            }
                        }
                    }
                });
            }
        }, lastSyncTime);
    }

    /**
     * 0 gives the full reserve list, 1 the shelved part and 2 the unshelved part; any other value
     * gives null.
     */
    public CloudReserveBean getReserveByType(int type) {
        switch (type) {
            case 0:
                return reserveData;
            case 1:
                return shelvedReserve;
            case 2:
                return unshelvedReserve;
        }

        return null;
    }

    /**
     * Static nested class that holds the fetcher explicitly. It decodes the album response on the
     * HTTP callback thread and posts exactly one of four runnables to the main thread: network
     * error, result, non-zero code, or exception. Event types other than error and data are
     * ignored.
     */
    static class AlbumHttpListener implements PluginRely.IPluginHttpListener {
        final boolean refresh;
        final CloudPresenter presenter;
        final AlbumLoadListener listener;
        final CloudDataFetcher fetcher;

        AlbumHttpListener(CloudDataFetcher fetcher, CloudPresenter presenter, boolean refresh, AlbumLoadListener listener) {
            this.fetcher = fetcher;
            this.presenter = presenter;
            this.refresh = refresh;
            this.listener = listener;
        }

        @Override
        public <T> void onHttpEvent(int type, Object obj, Object... args) {
            switch (type) {
                case HttpChannel.EVENT_ERROR:
                    fetcher.mainHandler.post(new AlbumNetErrorRunnable(this));
                    break;
                case HttpChannel.EVENT_DATA:
                    try {
                        String responseString = (String) obj;
                        JSONObject rootJson = new JSONObject(responseString);
                        int responseCode = rootJson.optInt("code");
                        if (responseCode == 0) {
                            // Parsed only after a code of 0, so a failing response never reaches
                            // JsonListParser.
                            List newAlbumList = JsonListParser.parseList(responseString, Album.class);
                            fetcher.mainHandler.post(new AlbumResultRunnable(this, newAlbumList));
                        } else {
                            fetcher.mainHandler.post(new AlbumFailRunnable(this));
                        }
                    } catch (Exception e) {
                        // Covers a non-string obj as well as bad JSON, since the cast is inside
                        // the try.
                        fetcher.mainHandler.post(new AlbumErrorRunnable(this));
                    }
                    break;
            }
        }
    }

    /**
     * Network errors, non-zero codes and parse exceptions all call onAlbumsFailed and leave
     * albumListLoaded false, so a later loadAlbums with no albums reports failure.
     */
    static class AlbumNetErrorRunnable implements Runnable {
        final AlbumHttpListener parent;

        AlbumNetErrorRunnable(AlbumHttpListener parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            parent.listener.onAlbumsFailed();
        }
    }

    /**
     * Applies a successful page on the main thread and then shows it, by rerunning the current
     * search in search mode or by sorting it through loadAlbums.
     */
    static class AlbumResultRunnable implements Runnable {
        final AlbumHttpListener parent;
        final List result;

        AlbumResultRunnable(AlbumHttpListener parent, List result) {
            this.parent = parent;
            this.result = result;
        }

        @Override
        public void run() {
            // Set before the view check, so isAlbumListLoaded reports true even when the view is
            // already gone.
            parent.fetcher.albumListLoaded = true;
            if (parent.presenter == null || parent.presenter.getView() == null) {
                return;
            }

            // Without refresh the list is replaced and albumPage is reset to 1. With refresh the
            // page is appended to a copy, only when both lists exist, and albumPage goes up, for
            // example from 1 to 2.
            if (!parent.refresh) {
                parent.fetcher.albums = result;
                parent.fetcher.albumPage = 1;
            } else if (parent.fetcher.albums != null && result != null) {
                List<Album> appended = new ArrayList<>(parent.fetcher.albums);
                appended.addAll(result);
                parent.fetcher.albums = appended;
                parent.fetcher.albumPage++;
            }

            // For example a page of 20 albums sets it true and an empty page sets it false,
            // whatever albums held before.
            parent.fetcher.hasMoreAlbums = result != null && result.size() > 0;
            if (parent.presenter.getView().isInSearchMode()) {
                parent.fetcher.searchAlbums(CloudPresenter.sSearchText, parent.presenter, parent.presenter.getView().mAlbumChangeDataTag, parent.presenter.getView().getSortTypeAlbum());
            } else {
                // loadAlbums reads albums on this main thread and sorts them on the work thread
                // before calling the listener.
                if (parent.fetcher.albums != null && parent.fetcher.albums.size() > 0) {
                    parent.fetcher.loadAlbums(parent.presenter.getView().mAlbumSort, parent.listener);
                } else {
                    parent.listener.onAlbumsLoaded(null, false);
                }
            }
        }
    }

    static class AlbumFailRunnable implements Runnable {
        final AlbumHttpListener parent;

        AlbumFailRunnable(AlbumHttpListener parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            parent.listener.onAlbumsFailed();
        }
    }

    static class AlbumErrorRunnable implements Runnable {
        final AlbumHttpListener parent;

        AlbumErrorRunnable(AlbumHttpListener parent) {
            this.parent = parent;
        }

        @Override
        public void run() {
            parent.listener.onAlbumsFailed();
        }
    }

    /**
     * Runs the CloudManager query on the work thread and posts the list, possibly null, back to
     * the main thread.
     */
    static class LocalBookLoadRunnable implements Runnable {
        final CloudDataFetcher fetcher;
        final int sortType;
        final BookLoadListener listener;

        LocalBookLoadRunnable(CloudDataFetcher fetcher, int sortType, BookLoadListener listener) {
            this.fetcher = fetcher;
            this.sortType = sortType;
            this.listener = listener;
        }

        @Override
        public void run() {
            List<CloudBook> books = fetcher.queryBooksByType(sortType);
            fetcher.mainHandler.post(new LocalBookResultRunnable(this, books));
        }
    }

    static class LocalBookResultRunnable implements Runnable {
        final LocalBookLoadRunnable parent;
        final List result;

        LocalBookResultRunnable(LocalBookLoadRunnable parent, List result) {
            this.parent = parent;
            this.result = result;
        }

        @Override
        public void run() {
            if (parent.listener != null) {
                // Before any sync has finished, an empty or null list counts as a failure; after
                // one has, the same list goes to onSuccess, so the UI shows an empty shelf instead
                // of an error.
                if (!parent.fetcher.bookSynced && (result == null || result.size() <= 0)) {
                    parent.listener.onLoadFailed();
                } else {
                    parent.listener.onSuccess(result);
                }
            }
        }
    }

    /**
     * Applies the same filter and ordering as searchAlbums with an empty keyword: sort type 2
     * drops albums already in the local database, sort type 0 orders by newest time, every other
     * type by pinyin ascending. loadAlbums only posts this after finding albums non-empty.
     */
    static class AlbumSortRunnable implements Runnable {
        final CloudDataFetcher fetcher;
        final int sortType;
        final AlbumLoadListener listener;

        AlbumSortRunnable(CloudDataFetcher fetcher, int sortType, AlbumLoadListener listener) {
            this.fetcher = fetcher;
            this.sortType = sortType;
            this.listener = listener;
        }

        @Override
        public void run() {
            List<CloudAlbum> data = new ArrayList<>();
            if (sortType == 2) {
                for (int i = 0; i < fetcher.albums.size(); i++) {
                    Album album = fetcher.albums.get(i);
                    // 只保留本地数据库中没有的专辑
                    if (DBAdapter.getInstance().queryBookID(album.id, album.type) == null) {
                        data.add(album);
                    }
                }
            } else {
                data.addAll(fetcher.albums);
            }

            Collections.sort(data, new Comparator<CloudAlbum>() {
                @Override
                public int compare(CloudAlbum l, CloudAlbum r) {
                    if (sortType != 0) {
                        return l.getPinYin().compareTo(r.getPinYin());
                    } else {
                        return Long.compare(r.getTime(), l.getTime());
                    }
                }
            });

            // The sorted list is a new list, so later changes to albums do not touch what the
            // listener receives.
            fetcher.mainHandler.post(new AlbumSortResultRunnable(this, data));
        }
    }

    static class AlbumSortResultRunnable implements Runnable {
        final AlbumSortRunnable parent;
        final List sorted;

        AlbumSortResultRunnable(AlbumSortRunnable parent, List sorted) {
            this.parent = parent;
            this.sorted = sorted;
        }

        @Override
        public void run() {
            // hasMoreAlbums is read when this runs on the main thread, so it reflects the latest
            // handled page.
            parent.listener.onAlbumsLoaded(sorted, parent.fetcher.hasMoreAlbums);
        }
    }
}
