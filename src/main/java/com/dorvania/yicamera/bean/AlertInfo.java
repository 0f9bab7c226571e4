package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * One alert of a device as the cloud lists it (v2/alert/list): the device's uid, the kind of
 * alert (type, subType), its time in milliseconds and the URLs of its picture and video.
 */
public class AlertInfo implements Serializable {
    public String alertId;
    public String uid;
    public int type;
    public int subType;
    public long time;
    public String imageUrl;
    public String videoUrl;
}
