package com.torbedor.iReader.exception;

/**
 * The server answered with a code other than 0; the message is the server's.
 */
public class JSONCodeException extends Exception {

    public int mCode;

    public JSONCodeException(int code, String msg) {
        super(msg);
        mCode = code;
    }
}
