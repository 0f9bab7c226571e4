package com.dorvania.yicamera.util;

import java.io.File;

/**
 * File helpers for paths of the local album.
 */
public class PathUtil {

    /**
     * Size of the file in bytes, 0 when it does not exist.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }
}
