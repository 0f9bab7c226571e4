package com.dorvania.yicamera.bean;

/**
 * Alert switch settings of one device, as the server reports them through
 * com.syvolin.base.bean.DeviceManager.fetchDeviceInfo.
 */
public class AlertSwitchInfo {
}
