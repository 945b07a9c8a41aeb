package com.torbedor.iReader.cloud3.vo;

/**
 * A book of the user's cloud shelf.
 */
public class CloudBook extends CloudAlbum {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    /** When it came onto the cloud shelf (the server's time, ms). */
    public long mTime;
    public String mPinYin;

    @Override
    public String getPinYin() {
        if (mPinYin == null) {
            mPinYin = toPinYin(mBookName);
        }
        return mPinYin;
    }

    @Override
    public long getTime() {
        return mTime;
    }
}
