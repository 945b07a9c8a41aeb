package com.torbedor.iReader.cloud3.vo;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * One item of the cloud shelf's lists (a cloud book, a purchased album, a reservation): the lists
 * sort by its time (newest first) or by the pinyin of its name.
 */
public abstract class CloudAlbum {

    private static Transliterator sToLatin;

    public abstract String getPinYin();

    public abstract long getTime();

    /** The name in lower-case Latin letters (Chinese by its pinyin), for sorting by name. */
    protected static synchronized String toPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (sToLatin == null) {
            sToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return sToLatin.transliterate(name);
    }
}
