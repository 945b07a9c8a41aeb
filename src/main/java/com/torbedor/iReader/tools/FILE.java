package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers.
 */
public class FILE {

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes a file; true when it is gone. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    /** Writes the text as UTF-8, replacing the file; true on success. */
    public static boolean writeText(String path, String text) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LOG.e(e);
            return false;
        }
    }

    /** The file's extension in lower case without the dot, "" when none. */
    public static String getExt(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /** Renames a file; true on success. */
    public static boolean rename(String from, String to) {
        return from != null && to != null && new File(from).renameTo(new File(to));
    }
}
