package com.dorvania.yicamera.bean;

/**
 * A camera's firmware as the app's screens check it with the cloud: the player module's
 * DeviceUpdateInfo (needUpdate, forceUpdate, version, currentVersion, preVersion, silentUpgrade,
 * ...) with what the settings page and the player ask of the camera and read from the cloud's
 * answer under their own names.
 */
public class DeviceUpdateInfo extends com.syvolin.base.bean.DeviceUpdateInfo {
    /** The camera's model, hardware and protocol version and firmware, as the check sends them. */
    public String deviceModel = "";
    public String deviceType = "";
    public String platform = "";
    public String hardwareVersion = "";
    public String protocolVersion = "";
    public String firmwareVersion = "";
    public String appVersion = "";
    /** The cloud's answer: whether a newer firmware is offered and where it is. */
    public boolean hasNewVersion;
    public String latestVersion = "";
    public String updateDescription = "";
    public String description = "";
    public String downloadUrl = "";
    public String fileChecksum = "";
    public String md5 = "";
    public int updateMode;
    /** The version before the last upgrade, and whether the camera can go back to it. */
    public String previousVersion = "";
    public boolean rollbackSupported;
    public boolean hasRollback;
}
