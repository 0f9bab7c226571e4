package com.syvolin.base.event;

/**
 * A push message that arrived while the app runs: its type, sub type (the push's event type),
 * time in milliseconds and device uid. The push receiver posts it (as PushMessageEvent).
 */
public class MiPushEvent {
    private String type;
    private String subType;
    private long time;
    private String deviceId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
