package com.dorvania.yicamera.bean;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;

/**
 * One alert of a device as the cloud lists it (v2/alert/list): the device's uid, the kind of
 * alert (alertType, subType), its time in milliseconds (alertTime) and the URLs of its picture and video.
 */
public class AlertInfo implements Serializable {
    public String alertId;
    public String uid;
    /** The camera's did, as the message screens key their cameras. */
    public String did;
    @SerializedName("type")
    public int alertType;
    public int subType;
    /** The alert's category as the list gives it (Alert.getFaceType: a face was seen). */
    public int category;

    /** The key the alert's video is encrypted with, as the alert list gives it (empty: plain). */
    public String videoPwd;

    /** The alert's time in milliseconds, as the warning screens name it. */
    public long getMTime() {
        return alertTime;
    }
    @SerializedName("time")
    public long alertTime;
    public String imageUrl;
    public String videoUrl;
    /** 1 once the user has read it (AlertDatabase.markRead), else 0. */
    public int status;
    /** Whether the message screens' edit mode may select it, and whether it is selected. */
    public transient boolean selectable = true;
    public transient boolean selected;

    /** When the cloud's URLs of it stop working (ms); 0 when it gave none. */
    public long expireTime;
    /**
     * Where its video stands on the phone: 0 none, 1 its URLs being refreshed, 2 downloading,
     * 3 downloaded, 4 failed.
     */
    public transient int downloadState;

    /**
     * Its picture as AlertImageLoader loads it: (the URL, the key the picture is encrypted with,
     * none for these); null when it has no picture.
     */
    public Pair<String, String> getImageUrls() {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return new Pair<>(imageUrl, null);
    }

    /** Where its picture is kept on the phone, as Alert keeps its own. */
    public String getImagePath(Context context) {
        return new File(new File(context.getFilesDir(), "alert"), alertId + ".png").getAbsolutePath();
    }

    /** Where its video is kept on the phone once downloaded. */
    public String getVideoPath(Context context) {
        return new File(new File(context.getFilesDir(), "alert"), alertId + ".mp4").getAbsolutePath();
    }

    public boolean isUrlExpired() {
        return expireTime > 0 && expireTime < System.currentTimeMillis();
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl);
    }

    /** Whether its video is to be downloaded: not yet tried, or failed. */
    public boolean needDownload() {
        return downloadState == 0 || downloadState == 4;
    }

    /** Whether it is the alert a push names: its camera's did and its time. */
    public boolean matches(String did, long time) {
        return did != null && did.equals(this.did) && time == this.alertTime;
    }

    public boolean isSame(AlertInfo other) {
        return other != null && alertId != null && alertId.equals(other.alertId);
    }
}
