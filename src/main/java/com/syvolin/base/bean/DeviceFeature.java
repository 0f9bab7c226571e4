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
     * The device can record to a cloud service.
     */
    cloudSupport,
    /**
     * The device records to an SD card (the playback tab's SD-card source).
     */
    sdcardSupport,
    /**
     * The device runs on external power (it can record all day).
     */
    powerSupplyType,
    /**
     * The cloud keeps an AI image index of the device's videos (CloudImageManager syncs it).
     */
    cloudVideoAiIndexSupport,
    /**
     * Cloud playback can run faster than normal speed.
     */
    cloudPlaybackSpeedAdjust,
    /**
     * Faster cloud playback is offered at 2x rather than 4x.
     */
    Speed2XSupport,
    /**
     * The baby monitor (babyCamSupport of the model's features).
     */
    babyCamSupport,
    /**
     * Timelapse recording.
     */
    timelapseSupport,
    /**
     * Motion tracking (pan-tilt cameras).
     */
    motionTrackSupport,
    /**
     * Cruise (pan-tilt cameras).
     */
    motionCruiseSuppport,
    /** The pan-tilt control panel. */
    controlpannelSupport,
    /** PTZ presets. */
    presetSupport,
    /** Panorama capture. */
    panoramaSupport,
    /** Cruise through the whole view. */
    supportPanoramaCruise,
    /** Cruise between the presets. */
    supportPresetCruise,
    /** Cruise all day. */
    supportAllDayCruise,
    /** Cruise in a chosen period. */
    supportDefinedCruise
}
