package com.dorvania.yicamera.util;

import android.media.MediaMetadataRetriever;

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

    /**
     * Width and height of the video at path, as its metadata gives them; {0, 0} when unknown.
     */
    public static int[] getVideoSize(String path) {
        int[] size = new int[]{0, 0};
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                size[0] = Integer.parseInt(width);
                size[1] = Integer.parseInt(height);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return size;
    }

    /** Readies the album that a screen saves to and checks files in (type: the screen's kind). */
    public static void init(android.content.Context context, int type) {
        AlbumUtil.getInstance().init(context);
    }
}
