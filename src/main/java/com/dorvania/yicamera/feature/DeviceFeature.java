package com.dorvania.yicamera.feature;

/**
 * What one camera model supports, as FeatureManager reads it from the feature table. Each int is
 * a flag where 1 means supported, unless its comment says otherwise. The field names are the
 * table's keys, and DeviceInfo.supportsFeature also looks fields up by these names, so they must
 * not be renamed. A model missing from the table gets a DeviceFeature with every value 0.
 */
public class DeviceFeature {
    /**
     * Config name of the model, such as "y25"; the key DeviceInfo looks features up by.
     */
    private String model;
    /**
     * Product id the server reports for the model, such as "25"; resolveModel maps it back to model.
     */
    private String productId;
    /**
     * Tells apart models that share one product id; empty when the id is not shared.
     */
    private String deviceNameType;
    private String firmwareBranch;
    private boolean sensor;
    private int abnormalSoundDetectionSupport;
    private int alarmRegionSupport;
    private int alarmRingSupport;
    /**
     * Days the cloud keeps this model's alerts.
     */
    private int alertReserveDays;
    private int alertSupport;
    /**
     * Audio mode; 2 is two-way talk at the same time.
     */
    private int audioMode;
    private int babyCamSupport;
    private int babycryDetectionSupport;
    /**
     * How the model is paired with the phone.
     */
    private int bindApproach;
    private int cloudSupport;
    private int controlpannelSupport;
    /**
     * Numeric device type id.
     */
    private int deviceType;
    private int echoShowSupport;
    private int faceDetectionSupport;
    private int faceRecognitionSupport;
    private int humanMovingDetectionSupport;
    private int humanTrackSupport;
    private int imageReverseSupport;
    private int ldcAdjustSupport;
    private int lightSwitchSupport;
    private int localPlaybackSpeedAdjust;
    private int motionCruiseSuppport;
    private int motionTrackSupport;
    private int mstarAudioAECSupport;
    private int onlineStatusP2p;
    private int panoramaSupport;
    /**
     * 1 when the model is on the new platform.
     */
    private int platform;
    private int powerSupplyType;
    private int presetSupport;
    private int sceneSupport;
    private int sdcardSupport;
    private int Speed2XSupport;
    private int statusLEDSupport;
    private int timeSwitchSupport;
    private int timelapseSupport;
    /**
     * 0 when the model is served by another platform than this app's server.
     */
    private int usingYiServer;
    private int voiceInteractionSupport;
    private int voiceWarningSupport;
    /**
     * Read by DeviceInfo.supportsFeature only: cloud playback faster than normal, the cloud's AI
     * index of the videos, and the pan-tilt cruise kinds (whole view, between presets, all day,
     * in a chosen period).
     */
    private int cloudPlaybackSpeedAdjust;
    private int cloudVideoAiIndexSupport;
    private int supportPanoramaCruise;
    private int supportPresetCruise;
    private int supportAllDayCruise;
    private int supportDefinedCruise;

    public String getModel() {
        return model;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeviceNameType() {
        return deviceNameType;
    }

    public String getFirmwareBranch() {
        return firmwareBranch;
    }

    public boolean isSensor() {
        return sensor;
    }

    public int getAbnormalSoundDetectionSupport() {
        return abnormalSoundDetectionSupport;
    }

    public int getAlarmRegionSupport() {
        return alarmRegionSupport;
    }

    public int getAlarmRingSupport() {
        return alarmRingSupport;
    }

    public int getAlertReserveDays() {
        return alertReserveDays;
    }

    public int getAlertSupport() {
        return alertSupport;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public int getBabyCamSupport() {
        return babyCamSupport;
    }

    public int getBabycryDetectionSupport() {
        return babycryDetectionSupport;
    }

    public int getBindApproach() {
        return bindApproach;
    }

    public int getCloudSupport() {
        return cloudSupport;
    }

    public int getControlpannelSupport() {
        return controlpannelSupport;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getEchoShowSupport() {
        return echoShowSupport;
    }

    public int getFaceDetectionSupport() {
        return faceDetectionSupport;
    }

    public int getFaceRecognitionSupport() {
        return faceRecognitionSupport;
    }

    public int getHumanMovingDetectionSupport() {
        return humanMovingDetectionSupport;
    }

    public int getHumanTrackSupport() {
        return humanTrackSupport;
    }

    public int getImageReverseSupport() {
        return imageReverseSupport;
    }

    public int getLdcAdjustSupport() {
        return ldcAdjustSupport;
    }

    public int getLightSwitchSupport() {
        return lightSwitchSupport;
    }

    public int getLocalPlaybackSpeedAdjust() {
        return localPlaybackSpeedAdjust;
    }

    public int getMotionCruiseSuppport() {
        return motionCruiseSuppport;
    }

    public int getMotionTrackSupport() {
        return motionTrackSupport;
    }

    public int getMstarAudioAECSupport() {
        return mstarAudioAECSupport;
    }

    public int getOnlineStatusP2p() {
        return onlineStatusP2p;
    }

    public int getPanoramaSupport() {
        return panoramaSupport;
    }

    public int getPlatform() {
        return platform;
    }

    public int getPowerSupplyType() {
        return powerSupplyType;
    }

    public int getPresetSupport() {
        return presetSupport;
    }

    public int getSceneSupport() {
        return sceneSupport;
    }

    public int getSdcardSupport() {
        return sdcardSupport;
    }

    public int getSpeed2XSupport() {
        return Speed2XSupport;
    }

    public int getStatusLEDSupport() {
        return statusLEDSupport;
    }

    public int getTimeSwitchSupport() {
        return timeSwitchSupport;
    }

    public int getTimelapseSupport() {
        return timelapseSupport;
    }

    public int getUsingYiServer() {
        return usingYiServer;
    }

    public int getVoiceInteractionSupport() {
        return voiceInteractionSupport;
    }

    public int getVoiceWarningSupport() {
        return voiceWarningSupport;
    }
}
