package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * A device's warning as the cloud keeps it (v2/device/warn_mode): the device's uid, the kind of
 * warning (type, 0 for none) and its time in milliseconds.
 */
public class WarnMode implements Serializable {
    public String uid;
    public int type;
    public long time;

    public WarnMode() {
    }

    public WarnMode(String uid, int type, long time) {
        this.uid = uid;
        this.type = type;
        this.time = time;
    }
}
