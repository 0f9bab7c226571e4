package com.syvolin.cloud.holder;

/**
 * Posted on the EventBus when the user asks to enter a camera's cloud recordings from its "my
 * cloud" page (CloudMyFragment): the camera's name and uid, the time to start at (-1 for none)
 * and whether the request comes from an alert.
 */
public class CloudEnterEvent {
    public final String deviceName;
    public final String uid;
    public final Long time;
    public final boolean fromAlert;

    public CloudEnterEvent(String deviceName, String uid, Long time, boolean fromAlert) {
        this.deviceName = deviceName;
        this.uid = uid;
        this.time = time;
        this.fromAlert = fromAlert;
    }
}
