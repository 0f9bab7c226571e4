package com.dorvania.yicamera.bean;

/**
 * Alert switch settings of one device, as the server reports them through
 * com.syvolin.base.bean.DeviceManager.fetchDeviceInfo; each field is the key of the same name.
 * The flags are "1" for on and "0" for off.
 */
public class AlertSwitchInfo {
    /** When alerts are pushed: "1" all day, "2" from startTime to endTime, "3" in timePeriods. */
    public String alertFlag;
    public String alarmFlag;
    public String videoFlag;
    public String videoAlertFlag;
    public String soundFlag;
    public String cloudSwitch;
    /** The device's alerts as a whole: "1" on, "0" off. */
    public String status;
    /** Hours of the day, 8 and 18 for the whole-day flag. */
    public int startTime;
    public int endTime;
    public String timePeriods;
    /** A level: 0, 1 or 2. */
    public int frequency;
    /** Seconds between alerts. */
    public int frequencyInterval;
    /** Seconds between alerts, for VIP users. */
    public int vipFrequency;
    /** Seconds of alert video. */
    public int duration;
}
