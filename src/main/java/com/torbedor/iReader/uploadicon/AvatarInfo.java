package com.torbedor.iReader.uploadicon;

/**
 * The user's avatar decoration: the name of its frame, empty for none.
 */
public class AvatarInfo {
    public String frame;
}
