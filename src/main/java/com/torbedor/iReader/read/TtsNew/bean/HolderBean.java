package com.torbedor.iReader.read.TtsNew.bean;

/** An item of the listening page's list. */
public class HolderBean {
    protected String holderType;

    public String getHolderType() {
        return holderType;
    }
}
