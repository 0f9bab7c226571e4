package com.dorvania.yicamera.bean;

/**
 * Alert switch settings of one device, as the server reports them through
 * com.syvolin.base.bean.DeviceManager.fetchDeviceInfo; each field is the key of the same name.
 * The flags are "1" for on and "0" for off; the times are hours of the day and the frequency,
 * interval and duration are as the alarm screens show them.
 */
public class AlertSwitchInfo {
    /** When alerts are pushed: "1" all day, "2" from startTime to endTime, "3" in timePeriods. */
    public String alertFlag;
    public String alarmFlag;
    public String videoFlag;
    public String videoAlertFlag;
    public String soundFlag;
    public String cloudSwitch;
    public int startTime;
    public int endTime;
    public String timePeriods;
    public int frequency;
    public int frequencyInterval;
    public int vipFrequency;
    public int duration;
}
