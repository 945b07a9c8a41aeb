package com.ss.union.game.sdk.common.util;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package (0 when a name is missing).
 * ResourceUtil and ResourceUtils are the same helper under the names other pages use.
 */
public class ResourceIdUtils {

    private static int get(String name, String type) {
        Context context = GlobalContext.getContext();
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(String name) {
        return get(name, "id");
    }

    public static int getLayoutId(String name) {
        return get(name, "layout");
    }

    public static int getLayout(String name) {
        return getLayoutId(name);
    }

    public static int getStyleId(String name) {
        return get(name, "style");
    }

    public static int getAnimatorId(String name) {
        return get(name, "animator");
    }

    public static int getDrawableId(String name) {
        return get(name, "drawable");
    }

    public static String getString(String name) {
        int id = get(name, "string");
        return id == 0 ? null : GlobalContext.getContext().getString(id);
    }
}
