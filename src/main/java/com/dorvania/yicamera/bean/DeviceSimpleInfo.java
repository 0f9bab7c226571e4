package com.dorvania.yicamera.bean;

/**
 * What the H5 pages ask of a gateway's sub-device (KamiH5Activity.queryDeviceInfoByUid), sent to
 * them as JSON: only uid is set when no gateway holds the device.
 */
public class DeviceSimpleInfo {
    public String uid;
    public String name;
    public String did;
    public String signal_quality;
    public String battery;
    public boolean online;
}
