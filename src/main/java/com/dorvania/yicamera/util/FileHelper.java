package com.dorvania.yicamera.util;

import java.io.File;

/**
 * Short texts about local files.
 */
public class FileHelper {

    /**
     * A recorded file's description as its voice message carries it: its name and its size in
     * bytes, for example "doorbell_audio_1.aac 2048".
     */
    public static String describe(File file) {
        return file.getName() + " " + file.length();
    }
}
