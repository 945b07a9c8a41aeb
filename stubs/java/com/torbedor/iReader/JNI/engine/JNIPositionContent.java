package com.torbedor.iReader.JNI.engine;

/** Stand-in for the reading engine's native core: a piece of text and the position it starts at. */
public class JNIPositionContent {
    public String posStart;
    public String content;

    public JNIPositionContent(String posStart, String content) {
        this.posStart = posStart;
        this.content = content;
    }
}
