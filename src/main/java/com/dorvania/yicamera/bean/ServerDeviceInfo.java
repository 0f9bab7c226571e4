package com.dorvania.yicamera.bean;

/**
 * The settings the server keeps for one camera (its device info, DeviceManager.fetchDeviceInfoByUid):
 * the scheduled power on and off, and the backup to the router. result is the server's code.
 */
public class ServerDeviceInfo {
    public String uid;
    public int result;
    public ServerDeviceInfoPowerSchedule powerOnSchedule;
    public ServerDeviceInfoPowerSchedule powerOffSchedule;
    public RouterBackup routerBackup;

    /** The backup to the router: enable 1 on, and the resolution, period and disk chosen. */
    public static class RouterBackup {
        public int enable;
        public int resolution;
        public int period;
        public int disk;
    }

    /** The camera's time zone: its UTC offset text and its id (e.g. "America/New_York"). */
    public String timeZone;
    public String timeZoneId;
    /** Further properties the server keeps for the camera, as it sends them. */
    public java.util.Map<String, Object> properties = new java.util.HashMap<>();
    /** How long the camera records an alert's video. */
    public RecordSetting recordSetting;

    public static class RecordSetting {
        /** In seconds. */
        public int duration;
    }
}
