package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * One alert of a device as the cloud lists it (v2/alert/list): the device's uid, the kind of
 * alert (type, subType), its time in milliseconds and the URLs of its picture and video.
 */
public class AlertInfo implements Serializable {
    public String alertId;
    public String uid;
    /** The camera's did, as the message screens key their cameras. */
    public String did;
    public int type;
    public int subType;
    public long time;
    public String imageUrl;
    public String videoUrl;
    /** 1 once the user has read it (AlertDatabase.markRead), else 0. */
    public int status;
    /** Whether the message screens' edit mode may select it, and whether it is selected. */
    public transient boolean selectable = true;
    public transient boolean selected;

    /** The key the alert's video is encrypted with, as the alert list gives it (empty: plain). */
    public String videoPwd;
    /** Where the alert's video download stands: 0 not started, 1 refreshing its URL, 2 downloading, 3 downloaded, 4 failed. */
    public transient int downloadState;

    /** The alert's time in milliseconds, as the warning screens name it. */
    public long getMTime() {
        return time;
    }

    /** The local file the alert's video is downloaded to: alert_video/<alertId>.mp4 of the app's files. */
    public String getVideoPath(android.content.Context context) {
        java.io.File dir = new java.io.File(context.getFilesDir(), "alert_video");
        dir.mkdirs();
        return new java.io.File(dir, alertId + ".mp4").getPath();
    }
}
