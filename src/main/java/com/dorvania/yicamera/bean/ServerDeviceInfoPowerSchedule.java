package com.dorvania.yicamera.bean;

import com.dorvania.yicamera.util.TimeUtil;

/**
 * One scheduled power change of a camera ("schedule_power_on" or "schedule_power_off"): status 1
 * on, 0 off; time is a date string from TimeUtil.formatDate followed by the hour and minute
 * ("HHmm"), 10 characters in all; repeat the week days it repeats on ("" once).
 */
public class ServerDeviceInfoPowerSchedule {
    public String type;
    public int status;
    public String time;
    public String repeat = "";
    private transient ServerDeviceInfo deviceInfo;

    public static ServerDeviceInfoPowerSchedule create(String type) {
        ServerDeviceInfoPowerSchedule schedule = new ServerDeviceInfoPowerSchedule();
        schedule.type = type;
        schedule.time = getDefaultTime(type);
        return schedule;
    }

    /** Today at 8:00 for power on, at 22:00 for power off. */
    public static String getDefaultTime(String type) {
        return TimeUtil.formatDate(System.currentTimeMillis()) + ("schedule_power_on".equals(type) ? "0800" : "2200");
    }

    /** The device info this schedule belongs to. */
    public void setDeviceInfo(ServerDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public ServerDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
