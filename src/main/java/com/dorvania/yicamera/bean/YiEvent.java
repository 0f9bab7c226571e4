/*
 * Event names handed to the statistics reporter as plain strings; each value is spelled exactly
 * like its field, so changing a value changes the name an event is reported under, while renaming
 * only the field does not.
 */
package com.dorvania.yicamera.bean;

/**
 * Names of the statistics events (StatisticHelper.onEvent).
 */
public class YiEvent {
    /**
     * Time-lapse events: the guide, the begin and close taps, and the time switch tap.
     */
    public static final String TimesLapseGuide_Click = "TimesLapseGuide_Click";
    public static final String TimesLapseBeginClick = "TimesLapseBeginClick";
    public static final String TimesLapseCloseClick = "TimesLapseCloseClick";
    public static final String TimeSwitchClick = "TimeSwitchClick";
    public static final String PageQRCodeTips = "PageQRCodeTips";
    public static final String PageQRCodeTips_IKnow = "PageQRCodeTips_IKnow";

    // the pairing screens
    public static final String BindQRCodeScanResult = "BindQRCodeScanResult";
    /**
     * Pairing by QR-code scan, then the camera type, camera config (with or without a voice
     * prompt), bind result and bind success pages.
     */
    public static final String BindTypeQRCodeScan = "BindTypeQRCodeScan";
    public static final String PageBindSuccess = "PageBindSuccess";
    public static final String PageCameraConfig = "PageCameraConfig";
    public static final String PageCameraConfig_HasVoicePrompt = "PageCameraConfig_HasVoicePrompt";
    public static final String PageCameraConfig_NoVoicePrompt = "PageCameraConfig_NoVoicePrompt";
    public static final String PageCameraTypeSelect = "PageCameraTypeSelect";
    public static final String PageGetBindResult = "PageGetBindResult";
    public static final String PageGetBindResultFail = "PageGetBindResultFail";
    public static final String PageGetBindResult_ProblemDiagnosis = "PageGetBindResult_ProblemDiagnosis";
    public static final String PageGetBindResult_Reset = "PageGetBindResult_Reset";
    /**
     * The problem diagnosis page's choices, and a camera reset that succeeded.
     */
    public static final String PageProblemDiagnosis_BindTimeout = "PageProblemDiagnosis_BindTimeout";
    public static final String PageProblemDiagnosis_DeviceTypeError = "PageProblemDiagnosis_DeviceTypeError";
    public static final String PageProblemDiagnosis_NoneAbove = "PageProblemDiagnosis_NoneAbove";
    public static final String PageProblemDiagnosis_WifiFailed = "PageProblemDiagnosis_WifiFailed";
    public static final String PageResetCamera_ResetSuccess = "PageResetCamera_ResetSuccess";
    public static final String PageSetupCameraPVTime = "PageSetupCameraPVTime";
    /**
     * Message tab events: the cloud advertise entry, the taps on a message's videos, download,
     * full screen, list, replay, share and voice, and the page being shown.
     */
    public static final String DiscoverMessageCloudAdervertise = "DiscoverMessageCloudAdervertise";
    public static final String MessageAllVideosClick = "MessageAllVideosClick";
    public static final String MessageDownloadClick = "MessageDownloadClick";
    public static final String MessageFullScreenClick = "MessageFullScreenClick";
    public static final String MessageListClick = "MessageListClick";
    public static final String MessageReplayClick = "MessageReplayClick";
    public static final String MessageShareClick = "MessageShareClick";
    public static final String MessageVoiceClick = "MessageVoiceClick";
    public static final String PageMessage = "PageMessage";
    /**
     * The time-lapse edit tap, and the "Me" page being shown.
     */
    public static final String TimesLapseEditClick = "TimesLapseEditClick";
    public static final String PageMine = "PageMine";
    /**
     * Kami events: the sensor, and the W10 mode's schedule, its setting, and PIR on and off.
     */
    public static final String Kami_sensor = "Kami_sensor";
    public static final String Kami_camera_W10modeSchedule = "Kami_camera_W10modeSchedule";
    public static final String Kami_camera_W10modeScheduleSetting = "Kami_camera_W10modeScheduleSetting";
    public static final String Kami_camera_W10modePIROn = "Kami_camera_W10modePIROn";
    public static final String Kami_camera_W10modePIROff = "Kami_camera_W10modePIROff";
}
