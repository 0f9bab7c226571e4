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
     * Recordings of the camera can be kept in the cloud.
     */
    cloudSupport,
    /**
     * Cloud playback can run faster than normal speed.
     */
    cloudPlaybackSpeedAdjust,
    /**
     * Faster cloud playback is offered at 2x rather than 4x.
     */
    Speed2XSupport
}
