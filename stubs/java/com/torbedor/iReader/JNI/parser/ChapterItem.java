package com.torbedor.iReader.JNI.parser;

/** Stand-in for the reading engine's native core: a catalogue entry. */
public class ChapterItem {
    private final int mId;
    private final String mName;

    public ChapterItem(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
