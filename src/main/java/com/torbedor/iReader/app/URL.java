package com.torbedor.iReader.app;

/**
 * The server's addresses. The base URL is a setting: the system property "langyread.server"
 * (the README's start command and the tests point it at stubs/server).
 */
public class URL {

    public static final String URL_BASE_PHP = System.getProperty("langyread.server", "http://127.0.0.1:8777");

    public static final String URL_ACCOUNT_LOGIN = URL_BASE_PHP + "/api/account/login";
    public static final String URL_SHELF_SIGN = URL_BASE_PHP + "/api/shelf/sign";
    public static final String URL_SHELF_RECOMMEND = URL_BASE_PHP + "/api/shelf/recommend";
    public static final String URL_SHELF_CLOUD = URL_BASE_PHP + "/api/shelf/cloud";
    public static final String URL_BOOK_DETAIL = URL_BASE_PHP + "/api/book/detail";
    public static final String URL_CLOUD_SYNC = URL_BASE_PHP + "/api/cloud/sync";
    public static final String URL_CLOUD_DELETE = URL_BASE_PHP + "/api/cloud/delete";
    public static final String URL_CLOUD_RESERVE = URL_BASE_PHP + "/api/cloud/reserve";
    public static final String URL_CLOUD_RESERVE_CANCEL = URL_BASE_PHP + "/api/cloud/reserve/cancel";
    public static final String URL_VOICE_ASSET_LIST = URL_BASE_PHP + "/api/cloud/album/list?pageSize=10";
    public static final String URL_EXIST_ASSET_BOOK = URL_BASE_PHP + "/api/cloud/asset/exist?assetType=book";
    public static final String URL_ACCOUNT_INFO = URL_BASE_PHP + "/api/account/info";
    public static final String URL_MINE_DATA = URL_BASE_PHP + "/api/mine/data";
    public static final String URL_MINE_MSG_NUM = URL_BASE_PHP + "/api/mine/msg_num";
    public static final String URL_MINE_TASK = URL_BASE_PHP + "/api/mine/task";
    public static final String URL_APP_VERSION = URL_BASE_PHP + "/api/app/version";
    public static final String URL_MINE_RECOMMEND = URL_BASE_PHP + "/api/mine/recommend";
    public static final String URL_HELPER_CENTER = URL_BASE_PHP + "/h5/help";
    public static final String URL_SATISFATION = URL_BASE_PHP + "/h5/satisfaction";
    public static final String URL_USER_INFO = URL_BASE_PHP + "/h5/user_info";
    public static final String URL_PRIVILEGE_LIST = URL_BASE_PHP + "/api/privilege/list";
    public static final String URL_PRIVILEGE_PAGE = URL_BASE_PHP + "/api/privilege/page";
    public static final String URL_TTS_TACTIC = URL_BASE_PHP + "/api/tts/tactic";
    public static final String URL_TTS_GIVE_FREE_DURATION = URL_BASE_PHP + "/api/tts/give/once?";
    public static final String URL_TTS_GIVE_TODAY_FREE_DURATION = URL_BASE_PHP + "/api/tts/give/today?";
    /** The novel recommendations of the user (similar books). */
    public static final String URL_NEW_USER = URL_BASE_PHP + "/api/recommend/novel";
    /** The listening page: a book's listening terms, a chapter's fee, the VIP offer, the listening config, similar books, a chapter's text. */
    public static final String URL_TTS_BOOK_INFO = URL_BASE_PHP + "/api/tts/book";
    public static final String URL_TTS_FEE = URL_BASE_PHP + "/api/tts/fee";
    public static final String URL_TTS_VIP = URL_BASE_PHP + "/api/tts/vip";
    public static final String URL_TTS_CONFIG = URL_BASE_PHP + "/api/tts/config";
    public static final String URL_TTS_SIMILAR = URL_BASE_PHP + "/api/tts/similar";
    public static final String URL_TTS_CHAPTER = URL_BASE_PHP + "/api/tts/chapter";
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/api/tts/chapter?bid=";
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_PHP + "/api/epub/res?v=1";
    /** The reading position kept on the server. */
    public static final String URL_READ_POSITION = URL_BASE_PHP + "/api/cloud/position";

    /**
     * Adds the app's common parameters to the url: the given ones stay, then the signed-in user, a
     * timestamp and the signature (AccountParamSigner).
     */
    public static String appendURLParam(String url) {
        java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
        android.net.Uri uri = android.net.Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        com.torbedor.iReader.account.AccountParamSigner.addSignParam(params);
        android.net.Uri.Builder b = uri.buildUpon().clearQuery();
        for (java.util.Map.Entry<String, String> e : params.entrySet()) {
            b.appendQueryParameter(e.getKey(), e.getValue());
        }
        return b.build().toString();
    }

    /** Adds the signed-in user and the channel to the url, unsigned (for pages, not data requests). */
    public static String appendURLParamNoSign(String url) {
        android.net.Uri.Builder b = android.net.Uri.parse(url).buildUpon();
        b.appendQueryParameter("usr", com.torbedor.iReader.account.Account.getInstance().getUserName());
        b.appendQueryParameter("p2", Device.getChannel());
        return b.build().toString();
    }

    public static final String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/api/search/keys";
    public static final String URL_HISTORY_LIST = URL_BASE_PHP + "/api/history/list";
    public static final String URL_HISTORY_DELETE = URL_BASE_PHP + "/api/history/delete";
}
