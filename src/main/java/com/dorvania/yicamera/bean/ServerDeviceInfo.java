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
}
