package com.syvolin.base.event;

/**
 * An alert push passed on to the camera list: fromNotification is true when the user opened it
 * from its notification, false when it arrived while the app ran.
 */
public class PushInfoEvent {
    private final boolean fromNotification;
    private long alertTime;
    private String deviceId;
    private String subType;

    public PushInfoEvent(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public long getAlertTime() {
        return alertTime;
    }

    public void setAlertTime(long alertTime) {
        this.alertTime = alertTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }
}
