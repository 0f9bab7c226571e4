package com.dorvania.yicamera.bean;

/**
 * Alert switch settings of one device, as the server reports them through
 * com.syvolin.base.bean.DeviceManager.fetchDeviceInfo.
 */
public class AlertSwitchInfo {
    /**
     * "1" when the device uploads its recordings to the cloud.
     */
    public String cloudSwitch;
}
