package com.syvolin.cloud.newCloud.bean;

import android.content.Context;

import com.syvolin.base.prefs.FileUtils;

/**
 * One cloud image (an event thumbnail) of a camera. Lists of them sort newest first, by
 * createTime, so the image index and the video screen read index 0 as the latest.
 */
public class CloudImageInfo implements Comparable<CloudImageInfo> {
    /**
     * uid + "_" + createTime.
     */
    public String id;
    public String uid;
    public int dateIndex;
    /**
     * The event type the server gives (1 human, 100 motion, ... 108 g-sensor).
     */
    public int type;
    public String imageUrl;
    /**
     * The key the image file is encrypted under (16 characters).
     */
    public String imagePassword;
    /**
     * When the image was taken, in milliseconds.
     */
    public long createTime;
    /**
     * When imageUrl stops being valid, in seconds (its "Expires=" value); 0 when it does not say.
     */
    public long expireTime;
    /**
     * Local midnight of createTime (ms) plus the quarter of the day, 0 to 3: images with the same
     * headerId fall under one header.
     */
    public long headerId;

    /**
     * True once imageUrl has expired; a URL that names no expiry never does.
     */
    public boolean isExpire() {
        return expireTime > 0 && expireTime * 1000L <= System.currentTimeMillis();
    }

    /**
     * Where the decrypted image is kept on the phone: the app's files, under the camera's uid,
     * named by createTime.
     */
    public String getVideoThumbnailLocalPath(Context context) {
        return FileUtils.createFilePath(context, "cloudImage/" + uid, createTime + ".jpg");
    }

    @Override
    public int compareTo(CloudImageInfo other) {
        return Long.compare(other.createTime, createTime);
    }
}
