package com.syvolin.base.bean;

/**
 * Features a DeviceStatus can be asked about through supportsFeature.
 */
public enum DeviceFeature {
    /**
     * The device runs on battery alone.
     */
    batteryOnly,
    /**
     * Cloud playback at 16x speed.
     */
    cloud16XSupport,
    /**
     * The baby monitor: the baby service (diary, night reports) can be had for the device.
     */
    babyCamSupport
}
