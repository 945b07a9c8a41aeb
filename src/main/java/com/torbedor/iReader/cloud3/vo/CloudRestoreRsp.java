package com.torbedor.iReader.cloud3.vo;

/** A reading position kept on the server. */
public class CloudRestoreRsp {
    public String readPosition;
}
