package com.idejian.LangYRead.util;

import android.text.TextUtils;

import com.torbedor.iReader.tools.FILE;

/**
 * Book file types.
 */
public class FileTypeUtil {

    /** A book read from its file on this device: the path is set and the file is there. */
    public static boolean isLocalBook(String path) {
        return !TextUtils.isEmpty(path) && FILE.isExist(path);
    }
}
