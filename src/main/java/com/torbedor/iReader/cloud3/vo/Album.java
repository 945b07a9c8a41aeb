package com.torbedor.iReader.cloud3.vo;

/**
 * A purchased audio album of the user, as the album list answers it (bound by field name).
 */
public class Album extends CloudAlbum {
    public int id;
    /** The album's book type. */
    public int type;
    public String name;
    public String author;
    /** When it was bought, in ms. */
    public long time;

    private String mPinYin;

    @Override
    public String getPinYin() {
        if (mPinYin == null) {
            mPinYin = toPinYin(name);
        }
        return mPinYin;
    }

    @Override
    public long getTime() {
        return time;
    }
}
