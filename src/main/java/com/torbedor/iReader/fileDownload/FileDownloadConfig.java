/*
 * Builds a download path by appending ../download/ and the name to the book directory.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.PATH;

/** Where downloads go. */
public class FileDownloadConfig {
    public static String getDownloadFullPath(String name) {
        return PATH.getBookDir() + "../download/" + name;
    }
}
