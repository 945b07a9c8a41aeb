package com.torbedor.iReader.JNI;

/**
 * Stand-in for the reading engine's native core. A position is "CHAPTER:OFFSET" (a chapter's index
 * and a character offset in its text).
 */
public class core {

    public static int getSerialEpubPubResVersion(String path) {
        return 0;
    }

    public static int setMemTime(String token) {
        return token == null ? -1 : 0;
    }

    public static int setPhoneCurtTime(long seconds) {
        return 0;
    }

    protected static int[] parse(String pos) {
        try {
            String[] p = pos.split(":");
            return new int[]{Integer.parseInt(p[0]), Integer.parseInt(p[1])};
        } catch (Exception e) {
            return null;
        }
    }

    public static int comparePosition(String a, String b) {
        int[] x = parse(a);
        int[] y = parse(b);
        if (x == null || y == null) return 0;
        return x[0] != y[0] ? Integer.compare(x[0], y[0]) : Integer.compare(x[1], y[1]);
    }

    /** The position that many characters after the given one. */
    public String convertPosition(String pos, int index) {
        int[] p = parse(pos);
        return p == null ? null : p[0] + ":" + (p[1] + index);
    }
}
