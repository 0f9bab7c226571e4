package com.dorvania.yicamera.bean.deviceshare;

import java.io.Serializable;

/**
 * What a clicked push told of a device (MiMessageReceiver's device id, type and subtype), handed
 * to the screen it opens under "DEVICE_PUSH_MESSAGE".
 */
public class DeviceMessagePushInfo implements Serializable {
    private String deviceId = "";
    private String type = "";
    private String subType = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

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
}
