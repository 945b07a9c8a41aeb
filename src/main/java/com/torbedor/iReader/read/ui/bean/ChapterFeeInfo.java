package com.torbedor.iReader.read.ui.bean;

/** A chapter fee: its type and whether it is free for the user. */
public class ChapterFeeInfo {
    public int feeType;
    public boolean isFree;
}
