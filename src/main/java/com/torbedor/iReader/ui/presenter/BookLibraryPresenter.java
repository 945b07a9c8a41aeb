/*
 * Presenter for the book library tab. It rotates the search box hint through keywords fetched from
 * the server, clears the library data when the signed-in account changes and rebuilds the channel
 * view on the next resume, and routes "continue reading" clicks to the album player plugin, the
 * cold-read flow or the reader. The route depends on the item type and on A/B test values from
 * ABTestUtil. The presenter registers itself as an account callback in onCreate and removes itself
 * in onDestroy, so account changes reach it only during that span.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.util.FileTypeUtil;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookLibrary.model.BookLibraryManager;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;
import com.torbedor.net.HttpChannel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍栏 presenter
 */
public class BookLibraryPresenter extends FragmentPresenter<BookLibraryFragment> implements IAccountChangeCallback {

    /**
     * The hint now shown. loadSearchPreWords sets it to the first keyword, and getNextSearchKey
     * moves it along the list.
     */
    private String mSearchViewShowKey = "";//搜索框默认展示词
    private ArrayList<String> mSearchKeyList; // 搜索关键词 list
    private int mSearchKeyNum = 0; // 当前展示词在 mSearchKeyList 中的索引
    /**
     * Set by onAfterAccountChange and cleared by onResume once the channel view has been rebuilt.
     */
    private boolean mHasChangedAccount;//账号是否改变过

    public BookLibraryPresenter(BookLibraryFragment fragment) {
        super(fragment);
    }

    /**
     * 处理正常阅读
     */
    private void doNormal(ReadHistoryModel item) {
        // The book is looked up in the local database by id and type; a null result means it is
        // not on the shelf.
        int bookId = item.getBookIdInt();
        int type = item.type;
        BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId, type);
        boolean coldReadEnabled = ABTestUtil.isColdReadEnabled();
        // An item last read by TTS resumes through cold read when the experiment is on, or when
        // the book is both in the database and its file exists; every other item opens the reader.
        if ("true".equals(item.isLastReadStatusTTS) && (coldReadEnabled || (bookItem != null && FILE.isExist(item.bookPath)))) {
            ColdReadManager.startColdRead(item, bookItem, coldReadEnabled);
        } else {
            openBookBrowserOnlineOrLocal(item);
        }
    }

    /**
     * 打开阅读器：在线or本地
     */
    private void openBookBrowserOnlineOrLocal(ReadHistoryModel item) {
        Bundle bundle = new Bundle();
        // Local books pass their file path. Online books need a network, and a network type of -1
        // shows an error toast and returns without opening.
        if (FileTypeUtil.isLocalBook(item.bookPath)) {
            bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, item.bookPath);
        } else {
            if (Device.getNetworkType() == -1) {
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                return;
            }
        }
        bundle.putInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, item.chapIndex);
        bundle.putString(Activity_BookBrowser_TXT.KEY_READ_POSITION, item.readposition);
        EntranceHelper.openBook(item.getBookIdInt(), bundle);
    }

    public synchronized String getNextSearchKey() {
        // With no keywords the method returns "" and leaves the shown hint unchanged.
        if (mSearchKeyList == null || mSearchKeyList.size() <= 0) {
            return "";
        }

        // The index moves forward and wraps to 0 at the end. For example, with 3 keywords and
        // index 2, 2+1 is not less than 3, so the index becomes 0.
        if (mSearchKeyList.size() > (mSearchKeyNum + 1)) {
            ++mSearchKeyNum;
        } else {
            mSearchKeyNum = 0;
        }

        if (mSearchKeyList.size() > mSearchKeyNum) {
            mSearchViewShowKey = mSearchKeyList.get(mSearchKeyNum);
        }
        return mSearchViewShowKey;
    }

    public String getSearchShowKey() {
        return mSearchViewShowKey;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        // The two message ids handled here touch the view only while it is attached; any other
        // message goes to the superclass.
        switch (msg.what) {
            case 910030:
                handled = true;
                if (isViewAttached()) {
                    getView().scrollToTop();
                }
                break;
            case 210002:
                handled = true;
                if (isViewAttached()) {
                    getView().setColdPopGone();
                }
                break;
            default:
        }

        if (handled) {
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * 搜索框默认显示的内容
     */
    public void loadSearchPreWords() {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int event, Object obj, Object... params) {
                switch (event) {
                    case HttpChannel.EVENT_ERROR:
                        PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords  HTTP_EVENT_ON_ERROR");
                        break;
                    case HttpChannel.EVENT_DATA:
                        String strJson = String.valueOf(obj);
                        try {
                            JSONObject jsonObject = new JSONObject(strJson);
                            // optJSONObject and optJSONArray return null when the key is absent,
                            // so the next access throws, and the catch below keeps the previous
                            // keyword list.
                            JSONObject jsonObjectBody = jsonObject.optJSONObject("body");
                            JSONArray keyArray = jsonObjectBody.optJSONArray("keywords");
                            int length = keyArray.length();
                            // An empty keyword array leaves the old list and hint as they were.
                            if (length == 0) {
                                return;
                            }

                            // The list is replaced but mSearchKeyNum keeps its value, so the next
                            // getNextSearchKey moves on from the old position, or wraps to 0 if
                            // that position is now past the end.
                            mSearchKeyList = new ArrayList<>();

                            for (int i = 0; i < length; ++i) {
                                String key = keyArray.optString(i);
                                mSearchKeyList.add(key);
                            }

                            if (mSearchKeyList.size() > 0) {
                                mSearchViewShowKey = mSearchKeyList.get(0);
                            }

                            if (getView() != null) {
                                getView().setSearchWord(mSearchViewShowKey);
                            }
                        } catch (Exception e) {
                            PluginRely.logI("BookLibraryPresenter", " loadSearchPreWords exception = " + e);
                        }
                        break;
                    default:
                }
            }
        };
        PluginRely.getUrlString(false,
                PluginRely.appendURLParam(URL.URL_GET_SEARCH_KEYS),
                httpListener, null);
    }

    @Override
    public boolean onAfterAccountChange(String preUserName, String curUserName) {
        // Data is cleared only when a non-empty previous user changes to a different one, compared
        // without case; a first sign-in from an empty user changes nothing. It also requires APP's
        // current handler to be non-null.
        if (!TextUtils.isEmpty(preUserName) && !preUserName.equalsIgnoreCase(curUserName)) {
            if (APP.getCurrHandler() != null) {
                BookLibraryManager.getInstance().reset();// 账号更换成功，清除书籍栏数据
                BookLibraryManager.getInstance().setData(null);
                mHasChangedAccount = true;
            }
        }
        return false;
    }

    public void onClick(View v, int id) {
        if (id == R.id.read_continue_tv) {
            // The clicked view carries the ReadHistoryModel as its plain tag and the button text
            // under the tag keyed by read_continue_tv.
            Object data = v.getTag();
            Object buttonChar = v.getTag(R.id.read_continue_tv);
            readContinue((ReadHistoryModel) data, (String) buttonChar);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account.getInstance().addCallback(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Account.getInstance().removeCallback(this);
    }

    @Override
    public boolean onBeforeAccountChange(String preUserName, String curUserName) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mHasChangedAccount) {
            // After an account change, the channel list stored under "channel_my" is bound again
            // with the manager's selected index.
            ArrayList datas = (ArrayList) BookLibraryManager.getInstance().getChannelMap()
                    .get("channel_my");
            getView().updateChannelView(datas, BookLibraryManager.getInstance().getSelectedIndex(), true);
            mHasChangedAccount = false;
        }
    }


    /**
     * 点击继续阅读按钮
     */
    public void readContinue(ReadHistoryModel item, String buttonChar) {
        if (PluginRely.isDebuggable()) {
            LOG.I("ContinueRead", "点击继续阅读的书: " + item.toString());
        }
        // Only album and book items are handled; any other type does nothing.
        if ((ReadHistoryModel.TYPE_ALBUM != item.type) && (ReadHistoryModel.TYPE_BOOK != item.type)) {
            return;
        }
        if (ReadHistoryModel.TYPE_ALBUM == item.type) {
            // Albums open the ClubPlayerFragment from the plugin directory with these extras.
            // Integer.parseInt throws if bookId is not numeric.
            Intent intent = new Intent(getView().getActivity(), ClubPlayerActivity.class);
            intent.putExtra("reqType", item.type);
            intent.putExtra("albumId", Integer.parseInt(item.bookId));
            intent.putExtra("isPlay", true);
            intent.putExtra("plugin_version", 0);
            intent.putExtra("FilePath", item.bookPath);
            String filePath = PluginDyncLoader.getPluginDir("pluginwebdiff_djbookstore") + "/ClubPlayerFragment";
            PluginDyncLoader.launchPlugin(getView().getActivity(), filePath, intent.getExtras());
            return;
        }

        if (ReadHistoryModel.TYPE_BOOK == item.type) {
            //冷阅读实验分组
            String continueReadGroup = ABTestUtil.getContinueReadGroup();
            //实验id
            String experimentId = ABTestUtil.getExperimentId();

            String key = "f_4C1CB9CDA3E745EE9B7F8B827F95C992";
            boolean isFilter = false;
            // Experiment ids exp-1 and exp-2 force the old logic, whatever the group.
            if ("exp-1".equals(experimentId) || "exp-2".equals(experimentId)) {
                isFilter = true;
            }
            LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " key: " + key + " value: " + continueReadGroup);
            // 走老逻辑:1.命中过滤条件 2.无配置，走对照组
            if (isFilter || TextUtils.isEmpty(continueReadGroup)) {
                doNormal(item);
                return;
            }
            //实验组1: 直接打开阅读器
            if ("test1".equalsIgnoreCase(continueReadGroup)) {
                LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 实验组1 ");
                openBookBrowserOnlineOrLocal(item);
                return;
            }
            //实验组2: 继续阅读效果的浮层
            if ("test2".equalsIgnoreCase(continueReadGroup)) {
                LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 实验组2 按钮提示：" + buttonChar);
                // In group test2, the button text "继续阅读" opens the reader directly; any other text
                // shows the cold-read overlay. The database lookup may return null there.
                if ("继续阅读".equalsIgnoreCase(buttonChar)) {
                    openBookBrowserOnlineOrLocal(item);
                } else {
                    //显示效果浮层
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(item.getBookIdInt(), item.type);
                    ColdReadManager.showColdRead(item, bookItem);
                }
                return;
            }
            // Any group value other than test1 or test2 falls back to doNormal, the same as the
            // control group.
            LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, " 对照组 ");
            doNormal(item);

        }

    }
}
