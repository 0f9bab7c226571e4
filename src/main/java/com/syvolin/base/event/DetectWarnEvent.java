package com.syvolin.base.event;

/**
 * A warning (detection) of device deviceUid at time, of the kind subType; isProcessed tells that
 * its warn mode was already fetched.
 */
public class DetectWarnEvent {
    public String deviceUid;
    public String subType;
    public long time;
    public boolean isProcessed;

    public DetectWarnEvent(String deviceUid, String subType, long time, boolean isProcessed) {
        this.deviceUid = deviceUid;
        this.subType = subType;
        this.time = time;
        this.isProcessed = isProcessed;
    }
}
