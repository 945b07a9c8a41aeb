package privacy;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.browser.BrowserFragment;
import com.torbedor.iReader.app.URL;

/**
 * Opens the real-name service agreement (type 1 from the form, 2 from the quick-verify page) in a
 * browser page pushed over the calling page.
 */
public class PrivacyNavigator {

    public static final String PATH_AGREEMENT = "/gamesdk/agreement";

    public static void open(int type, BaseFragment from) {
        from.navigation(BrowserFragment.newInstance(URL.URL_BASE_PHP + PATH_AGREEMENT + "?type=" + type, "认证服务协议", false));
    }

    public static void showPrivacy(int type, BaseFragment from) {
        open(type, from);
    }
}
