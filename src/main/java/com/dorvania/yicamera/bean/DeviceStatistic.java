package com.dorvania.yicamera.bean;

/**
 * How long a user watched a camera on one day: one row per key (date + userId + flag).
 */
public class DeviceStatistic {
    public String key;
    public String userId;
    public String deviceId;
    public String date;
    public int flag;
    public double duration;
}
