package com.torbedor.iReader.read.TtsNew.bean;

import java.util.ArrayList;

/** The data of the listening page's parts. */
public class TTSPlayPage {

    /** The header: the book, its chapter, shelf state and the free-time timer. */
    public static class VoicePlay {
        public String bookId;
        public String bookName;
        public String bookCoverUrl;
        public String chapterName;
        public boolean isInBookShelf;
        public boolean isForbidTTS;
        public boolean isShowTimer;
        public boolean canUnlock;
        public long remainFreeTime;
    }

    /** The feed ad's place in the list. */
    public static class FeedAdBean extends HolderBean {
        public int position;

        public FeedAdBean() {
            holderType = "type_player_feed_ad";
        }
    }

    /** Similar books. */
    public static class RecommendBean {
        public ArrayList<Book> books = new ArrayList<>();
    }

    /** A similar book and the link that opens it. */
    public static class Book {
        public int id;
        public String name;
        public String author;
        public String url;
    }

    /** The link below the similar books. */
    public static class OtherInfo {
        public String title;
        public String url;
    }
}
