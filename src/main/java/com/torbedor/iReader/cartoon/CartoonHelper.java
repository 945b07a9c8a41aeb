/*
 * Keeps the comic and cartoon reader settings: two packed read-mode integers in the read config
 * from ConfigMgr, guide and sort flags in SPHelper, and a few in-memory statics. Each mode holds a
 * portrait layout in bits 0-1, a landscape layout in bits 2-3 and an orientation bit at bit 4.
 * cartoonType 1 selects the comic value and any other type selects the cartoon value.
 * isScreenPortrait fills in defaults before reading, computeReadModeFlag picks a layout bit that
 * setReadMode writes into the matching field, and setScreenPortrait rewrites the orientation bit.
 * The class also holds a callback and a listener list, and finds chapter directories on disk by
 * name.
 */
package com.torbedor.iReader.cartoon;

import android.content.SharedPreferences;

import com.idejian.cartoon.ICallbackEvent;
import com.idejian.cartoon.IDefaultConfigListener;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Config.ConfigMgr;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class CartoonHelper {
    /**
     * 竖屏时设置阅读模式所替换的标识位
     */
    private static final int PORTRAIT_MASK = 0x0003;
    /**
     * FLAG_ONE and FLAG_ONE << 1 fill the PORTRAIT_MASK field; FLAG_FOUR and FLAG_EIGHT fill the
     * LANDSCAPE_MASK field.
     */
    public static final int FLAG_ONE = 1;
    public static final int FLAG_FOUR = 1 << 2;
    /**
     * 横屏时设置阅读模式所替换的标识位
     */
    private static final int LANDSCAPE_MASK = 0x000C;
    public static final int FLAG_EIGHT = 1 << 3;
    /**
     * 横屏的标识位，为0时是竖屏
     */
    private static final int LANDSCAPE_BIT = 1 << 4;
    /**
     * 取阅读模式的低4位
     */
    private static final int LAYOUT_MASK = 0x000F;
    /**
     * Bits 0, 1 and 3 (0x0B); unlike LAYOUT_MASK it leaves out FLAG_FOUR, which hasReadModeFlag
     * relies on for cartoons.
     */
    private static final int CARTOON_LAYOUT_MASK = 0x000B;
    public static final int MODE_ONE = 1;
    public static final int STATE_ONE = 1;
    public static final int MODE_FIVE = 5;
    /**
     * 没有设置阅读模式
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_ZERO = 0;
    public static final int MAX_CACHE_SIZE = 1000;

    /**
     * Shared process-wide list; getListeners hands out this same list object, and clearListeners
     * and addListener recreate it if it is null.
     */
    private static List<IDefaultConfigListener> sListeners = new ArrayList<IDefaultConfigListener>();
    private static ICallbackEvent sCallback;
    public static final int CALLBACK_TYPE_TWO = 2;

    /**
     * Plain in-memory flags that start false in each new process; unlike the read modes they are
     * not written to the read config.
     */
    private static boolean sLoaded;
    private static boolean sSensorOn;
    private static boolean sInteractionEnabled;

    public static final boolean isInteractionEnabled() {
        return sInteractionEnabled;
    }

    public static final void setInteractionEnabled(boolean enabled) {
        sInteractionEnabled = enabled;
    }

    /**
     * 阅读模式未设置时写入默认值
     */
    private static void initReadMode() {
        // 22 is 16|4|2, that is LANDSCAPE_BIT, FLAG_FOUR and FLAG_ONE << 1, so an unset comic mode
        // starts in landscape.
        if (ConfigMgr.getInstance().getReadConfig().mComicReadMode == MODE_NONE) {
            ConfigMgr.getInstance().getReadConfig().setComicReadMode(22);
        }
        // The cartoon default depends only on the landscape field (bits 2-3), not on the whole
        // value, so a mode holding only a portrait layout still gets FLAG_EIGHT added.
        boolean landscapeUnset = (ConfigMgr.getInstance().getReadConfig().mCartoonReadMode & LANDSCAPE_MASK) == MODE_ZERO;
        if (landscapeUnset) {
            int cartoonMode = ConfigMgr.getInstance().getReadConfig().mCartoonReadMode;
            if (cartoonMode == MODE_NONE) {
                // 9 is FLAG_EIGHT | FLAG_ONE: portrait layout 1 and landscape layout 8, in
                // portrait unless the preference below says otherwise.
                cartoonMode = 9;
            } else {
                cartoonMode |= FLAG_EIGHT;
            }
            SharedPreferences sp = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
            // The saved orientation is read only while this default is written; the preference
            // defaults to portrait, which leaves the bit clear. Example: a saved landscape turns 9
            // into 25.
            if (!sp.getBoolean("ScreenPortrait", true)) {
                //横屏
                cartoonMode |= LANDSCAPE_BIT;
            }
            ConfigMgr.getInstance().getReadConfig().setCartoonReadMode(cartoonMode);
        }
    }

    /**
     * 是否竖屏，cartoonType为1时取漫画的阅读模式，其余取卡通的阅读模式
     */
    public static final boolean isScreenPortrait(int cartoonType) {
        // Defaults are written first so a never-set mode still has an orientation. Example: comic
        // mode 0 becomes 22, and 22 & 16 is nonzero, so the result is false.
        initReadMode();
        boolean portrait = false;
        if (cartoonType == 1) {
            portrait = (ConfigMgr.getInstance().getReadConfig().mComicReadMode & LANDSCAPE_BIT) == 0;
        } else {
            portrait = (ConfigMgr.getInstance().getReadConfig().mCartoonReadMode & LANDSCAPE_BIT) == 0;
        }
        return portrait;
    }

    /**
     * 设置阅读模式
     *
     * @param isPortrait 为true时替换低2位，否则替换第2,3位
     * @param cartoonType 1为漫画，其余为卡通
     * @param mask 新的阅读模式标识位
     */
    public static final void setReadMode(boolean isPortrait, int cartoonType, int mask) {
        int checkFlag;
        if (isPortrait) {
            checkFlag = PORTRAIT_MASK;
        } else {
            checkFlag = LANDSCAPE_MASK;
        }
        if (cartoonType == 1) {
            // Clears the chosen field, then ORs in mask as given, so mask must lie inside that
            // field. Example: comic 22 with isPortrait true and mask 1 gives (22 & ~3) | 1 = 21.
            int result = (ConfigMgr.getInstance().getReadConfig().mComicReadMode & (~checkFlag)) | mask;
            ConfigMgr.getInstance().getReadConfig().setComicReadMode(result);
        } else {
            int result = (ConfigMgr.getInstance().getReadConfig().mCartoonReadMode & (~checkFlag)) | mask;
            ConfigMgr.getInstance().getReadConfig().setCartoonReadMode(result);
        }
    }

    /**
     * Keeps both layout fields and rewrites only the orientation bit; no defaults are filled in
     * here, so a mode that was never set becomes 0 or 16.
     */
    public static final void setScreenPortrait(int cartoonType, boolean isPortrait) {
        int checkFlag = 0;
        if (isPortrait) {
            checkFlag = 0;
        } else {
            checkFlag = LANDSCAPE_BIT;
        }
        if (cartoonType == 1) {
            // Keeps only the four layout bits, dropping every bit above them, then sets
            // LANDSCAPE_BIT for landscape. Example: 22 set to portrait gives 6.
            int result = (ConfigMgr.getInstance().getReadConfig().mComicReadMode & LAYOUT_MASK) | checkFlag;
            ConfigMgr.getInstance().getReadConfig().setComicReadMode(result);
        } else {
            int result = (ConfigMgr.getInstance().getReadConfig().mCartoonReadMode & LAYOUT_MASK) | checkFlag;
            ConfigMgr.getInstance().getReadConfig().setCartoonReadMode(result);
        }
    }

    /**
     * 计算一个切换后的阅读模式
     */
    public static final int computeReadModeFlag(int cartoonType, int folioMode, boolean isCurrentPortrait) {
        // Portrait results belong in PORTRAIT_MASK and landscape results in LANDSCAPE_MASK,
        // matching the field setReadMode replaces for the same isPortrait.
        if (isCurrentPortrait) {
            // Portrait: folioMode 0 picks layout 1, and any other value picks layout 2.
            if (folioMode == MODE_ZERO) {
                return FLAG_ONE;
            } else {
                return FLAG_ONE << 1;
            }
        }
        // In landscape, cartoons (type 0) always get FLAG_EIGHT whatever folioMode is; other types
        // get FLAG_FOUR for folioMode 0. Example: comic, landscape, folioMode 0 gives 4.
        if (cartoonType == 0) {
            return FLAG_EIGHT;
        }

        if (folioMode == MODE_ZERO) {
            return FLAG_FOUR;
        }
        return FLAG_EIGHT;
    }

    /**
     * 检测阅读模式是否设置了对应类型的标识位
     *
     * @param cartoonType 0为卡通，1为漫画，其余类型返回true
     * @param targetMode 要检测的阅读模式
     */
    public static boolean hasReadModeFlag(int cartoonType, int targetMode) {
        boolean has = true;
        switch (cartoonType) {
            case 0:
                // Example: targetMode 4 (only FLAG_FOUR) gives false here but true for type 1; 20
                // behaves the same way, because bit 4 is outside both masks.
                has = (targetMode & CARTOON_LAYOUT_MASK) != 0;
                break;
            case 1:
                has = (targetMode & LAYOUT_MASK) != 0;
                break;
        }
        return has;
    }

    public static final void setLoaded(boolean loaded) {
        sLoaded = loaded;
    }

    public static final boolean isLoaded() {
        return sLoaded;
    }

    public static final boolean isSensorOn() {
        return sSensorOn;
    }

    public static final void setSensorOn(boolean sensorOn) {
        sSensorOn = sensorOn;
    }

    public static boolean isSinglePageMode(int cartoonType, int folioMode, boolean portrait) {
        // True only for cartoonType 0, and then only when folioMode is nonzero or the screen is
        // portrait; a landscape cartoon with folioMode 0 returns false.
        return (folioMode != 0 || portrait) && cartoonType == 0;
    }

    public static final boolean isDoubleClickZoomable() {
        return ConfigMgr.getInstance().getReadConfig().mCartoonDoubleClickZoomable;
    }

    public static final void setDoubleClickZoom(boolean enabled) {
        ConfigMgr.getInstance().getReadConfig().enableCartoonDoubleClickZoom(enabled);
    }

    public static final boolean isCartoonNetAlertEnabled() {
        return ConfigMgr.getInstance().getReadConfig().mCartoonNetAlertEnable;
    }

    public static final void setCartoonNetworkAlert(boolean enabled) {
        ConfigMgr.getInstance().getReadConfig().enableCartoonNetworkAlert(enabled);
    }

    public static final boolean isSensorEnable() {
        return ConfigMgr.getInstance().getReadConfig().mCartoonSensorEnable;
    }

    public static final void setCartoonSensorEnabled(boolean enabled) {
        ConfigMgr.getInstance().getReadConfig().enableCartoonSensorEnable(enabled);
    }

    public static final boolean shouldShowChapterDownloadGuide() {
        // The stored key records that the guide was shown and defaults to false, so the guide
        // shows until setChapterDownloadGuideShown(true) is called.
        return !SPHelper.getInstance().getBoolean("CartoonGuideChapterDownload", false);
    }

    public static final boolean shouldShowMenuGuide(boolean portrait) {
        // Portrait and landscape use separate keys, so marking one as shown does not hide the
        // other.
        boolean shown = true;
        if (portrait) {
            shown = SPHelper.getInstance().getBoolean("MenuGuide_p", false);
        } else {
            shown = SPHelper.getInstance().getBoolean("MenuGuide_l", false);
        }
        return !shown;
    }

    public static final boolean shouldShowMenuFunctionGuide() {
        return !SPHelper.getInstance().getBoolean("MenuGuideFunction", false);
    }

    public static final void setChapterDownloadGuideShown(boolean shown) {
        SPHelper.getInstance().setBoolean("CartoonGuideChapterDownload", shown);
    }

    public static final void setMenuGuide(boolean portrait, boolean shown) {
        if (portrait) {
            SPHelper.getInstance().setBoolean("MenuGuide_p", shown);
        } else {
            SPHelper.getInstance().setBoolean("MenuGuide_l", shown);
        }
    }

    public static final void setMenuGuideFunction(boolean shown) {
        SPHelper.getInstance().setBoolean("MenuGuideFunction", shown);
    }

    public static final void setChapterSorted(String chapterId, boolean sorted) {
        // One key per chapter; the id is appended as text, so a null id uses the key
        // chapter_sort_null.
        SPHelper.getInstance().setBoolean("chapter_sort_" + chapterId, sorted);
    }

    public static final boolean isChapterSorted(String chapterId) {
        return SPHelper.getInstance().getBoolean("chapter_sort_" + chapterId, false);
    }

    public static final ICallbackEvent getCallback() {
        return sCallback;
    }

    public static final void setCallback(ICallbackEvent callback) {
        sCallback = callback;
    }

    public static final List<IDefaultConfigListener> getListeners() {
        return sListeners;
    }

    public static final void clearListeners() {
        if (sListeners == null) {
            sListeners = new ArrayList<IDefaultConfigListener>();
        }
        sListeners.clear();
    }

    public static final void addListener(IDefaultConfigListener listener) {
        // Null listeners are dropped; duplicates are not checked, so adding the same listener
        // twice stores it twice.
        if (listener == null) return;
        if (sListeners == null) {
            sListeners = new ArrayList<IDefaultConfigListener>();
        }
        sListeners.add(listener);
    }

    public static final ArrayList<String> listDrmChapterPaths(final int chapterId) {
        final ArrayList<String> lpathList = new ArrayList<String>();
        String drmPath = PATH.getDRMDir();
        File dDir = new File(drmPath);
        // A missing DRM directory gives an empty list, never null.
        if (dDir.exists() && dDir.isDirectory()) {
            // listFiles serves only to walk the names: accept collects each match itself and
            // returns false, so the returned array is empty and ignored.
            dDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    // A name matches if it contains the chapter prefix anywhere, not only at its
                    // start; the order follows File.listFiles, which guarantees none.
                    if (filename.indexOf(PATH.getCartoonDirNameStart(String.valueOf(chapterId))) >= 0) {
                        String lpath = dir.getAbsolutePath() + File.separator
                                + filename;
                        lpathList.add(lpath);
                    }
                    return false;
                }
            });
        }
        return lpathList;
    }

    public static final ArrayList<String> listCachedChapterPaths(final int chapterId) {
        final ArrayList<String> lpathList = new ArrayList<String>();
        String cacheDir = PATH.getCartoonCacheDir();
        File cDir = new File(cacheDir);
        if (cDir.exists() && cDir.isDirectory()) {
            // Same scan as listDrmChapterPaths, but over the cartoon cache directory.
            cDir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    if (filename.indexOf(PATH.getCartoonDirNameStart(String.valueOf(chapterId))) >= 0) {
                        String lpath = dir.getAbsolutePath() + File.separator
                                + filename;
                        lpathList.add(lpath);
                    }
                    return false;
                }
            });
        }
        return lpathList;
    }
}
