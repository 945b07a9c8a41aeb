package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The user's reserved books: the page's tip and the list.
 */
public class CloudReserveBean {
    public String mTipMessage;
    public List<ReserveBookItem> mBookList;

    /** A reserved book; isShelf tells whether it is on sale yet. */
    public static class ReserveBookItem extends CloudAlbum {
        public String id;
        public String name;
        public String author;
        public String picUrl;
        /** When it was reserved, in ms. */
        public String createTime;
        public String isbn;
        public String bookUrl;
        public String buyUrl;
        /** The line shown under it (when it goes on sale). */
        public String bottom;
        public boolean isShelf;

        @Override
        public String getPinYin() {
            return toPinYin(name);
        }

        @Override
        public long getTime() {
            try {
                return Long.parseLong(createTime);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
