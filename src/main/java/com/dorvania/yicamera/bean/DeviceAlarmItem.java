package com.dorvania.yicamera.bean;

/**
 * One alarm of a shared device, as the list of shared devices' alarms gives it.
 */
public class DeviceAlarmItem {
    public String uid;
    public int type;
    public long time;
}
