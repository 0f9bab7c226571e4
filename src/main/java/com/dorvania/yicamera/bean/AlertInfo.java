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
}
