package com.syvolin.base.bean;

/**
 * Describes one device: its identity, status flags, timestamps and capabilities. refresh() is the
 * only member here that returns nothing.
 */
public interface DeviceStatus {
    int getBatteryLevel();

    int getChannelCount();

    String getCategory();

    long getCreateTime();

    String getDeviceName();

    int getDeviceType2();

    String getFirmwareVersion();

    long getLastSeenTime();

    String getIp();

    String getMacAddress();

    String getModel();

    String getNickname();

    String getRoomName();

    int getSignalLevel();

    String getSerialNumber();

    /**
     * The device's id, by which the cloud and the camera layer know it.
     */
    String getUid();

    boolean hasCapability(String capability);

    boolean isBound();

    boolean isConnected();

    boolean isDeviceSleep();

    boolean isEnabled();

    boolean isFavorite();

    boolean isLocked();

    boolean isMotionDetected();

    boolean isOnline();

    boolean isOpen();

    boolean isRecording();

    boolean isShared();

    boolean isStandby();

    boolean matchesKeyword(String keyword);

    void refresh();

    boolean supportsFeature(DeviceFeature deviceFeature);

    boolean supportsNightVision();

    /**
     * How the device came to the account: 0 its own, other values a share.
     */
    int getShareType();

    /**
     * A shared device whose owner lets this account see its cloud recordings.
     */
    boolean hasCloudPermission();

    /**
     * 1 when a pincode guards the device's recordings.
     */
    int getPincodeStatus();

    String getPassword();

    /**
     * The key the cloud's recordings of the device are read with.
     */
    String getDeviceKey();
}
