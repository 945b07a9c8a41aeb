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

    public static final String URL_GET_SEARCH_KEYS = URL_BASE_PHP + "/api/search/keys";
    public static final String URL_HISTORY_LIST = URL_BASE_PHP + "/api/history/list";
    public static final String URL_HISTORY_DELETE = URL_BASE_PHP + "/api/history/delete";
}
