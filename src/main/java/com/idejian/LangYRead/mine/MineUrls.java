package com.idejian.LangYRead.mine;

import com.torbedor.iReader.app.URL;

/**
 * The server's pages the mine tab opens.
 */
public class MineUrls {
    public static final String LEVEL_URL = URL.URL_BASE_PHP + "/h5/level";
    public static final String ACCOUNT_URL = URL.URL_BASE_PHP + "/h5/account";
    public static final String PREFER_URL = URL.URL_BASE_PHP + "/h5/prefer";
}
