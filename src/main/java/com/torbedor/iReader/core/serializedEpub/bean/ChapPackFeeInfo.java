package com.torbedor.iReader.core.serializedEpub.bean;

/** A bought pack of chapters: its range, the chapters owned ("a-b,c-d") and the book. */
public class ChapPackFeeInfo {
    public int startIndex;
    public int endIndex;
    public int bookId;
    public int onlyEndIndex;
    public String assetInfo;
    public String bookName;
}
