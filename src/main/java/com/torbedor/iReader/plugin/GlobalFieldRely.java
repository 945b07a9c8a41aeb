package com.torbedor.iReader.plugin;

/** Global fields shared with plugins. */
public class GlobalFieldRely {
    /** A global dialog is showing. */
    public static boolean isShowingGlobalDialog;
}
