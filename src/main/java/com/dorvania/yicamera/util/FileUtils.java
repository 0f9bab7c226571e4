package com.dorvania.yicamera.util;

import java.io.File;

/**
 * File helpers (TEMP: part-album owns util.FileUtil/FileUtils; this holds only what facetag's
 * YitarUtils calls).
 */
public class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes file, and when it is a directory everything under it first.
     */
    public static void deleteRecursive(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
