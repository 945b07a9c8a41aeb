package com.torbedor.iReader.read.TtsNew.bean;

import java.io.Serializable;

/** A listened book as saved: its file, id, cover, chapter name and whether listening is forbidden. */
public class TTSSaveBean implements Serializable {
    public String filePath;
    public int bookId;
    public String coverPath;
    public String chapterName;
    public String position;
    public boolean forbid;

    public String getFilePath() {
        return filePath;
    }

    public int getBookID() {
        return bookId;
    }

    public String getBookCoverPath() {
        return coverPath;
    }

    public String getCurChapterName() {
        return chapterName;
    }

    public boolean isForbid() {
        return forbid;
    }
}
