package com.torbedor.iReader.cloud3.vo;

import android.text.TextUtils;

import java.text.Collator;
import java.util.Locale;

/**
 * One item of the cloud shelf's lists (a cloud book, a purchased album, a reservation): the lists
 * sort by its time (newest first) or by the pinyin of its name.
 */
public abstract class CloudAlbum {

    private static final Collator CHINESE = Collator.getInstance(Locale.CHINESE);

    public abstract String getPinYin();

    public abstract long getTime();

    /**
     * The name's sort key: a Chinese collator orders names by their pinyin, and the key's bytes, one
     * character each, keep that order under String.compareTo.
     */
    protected static synchronized String toPinYin(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        for (byte b : CHINESE.getCollationKey(name).toByteArray()) {
            key.append((char) (b & 0xff));
        }
        return key.toString();
    }
}
