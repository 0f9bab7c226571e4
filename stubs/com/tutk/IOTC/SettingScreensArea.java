/*
 * Answers the setting-screen requests that StandInCamera's own switch passes on, and returns null
 * for any other type. Name, pincode, power mode and record duration are kept here. Format and
 * gesture mode change the camera's shared settings. Each firmware progress request adds 25, up to
 * 100, and reaching 100 sets the camera's reported version and ends the upgrade. A pincode check
 * replies 1 only when a non-empty pincode was set and matches.
 */
package com.tutk.IOTC;

import static com.tutk.IOTC.AVIOCTRLDEFs.*;

/**
 * Stand-in for the camera's side of its own setting screens: its name, formatting the SD card
 * (the event list empties, the card is all free), the firmware upgrade (each progress request
 * moves it on by a quarter; at 100 the camera reports the new version), the pincode, the power
 * mode, its Wi-Fi, the gesture mode and how long an alarm recording lasts.
 */
public class SettingScreensArea implements StandInCamera.Area {
    private static final int UPGRADE_STEP = 25;

    private final StandInCamera camera;
    private String name = "";
    private String upgradeVersion;
    private int upgradeProgress;
    private String pincode = "";
    private int powerMode = 1;
    private int recordDuration = 6;
    private final SMsgAVIoctrlNetworkInfoResp network = new SMsgAVIoctrlNetworkInfoResp();

    public SettingScreensArea(StandInCamera camera) {
        this.camera = camera;
        network.ssid = "HomeNet";
        network.signal = 80;
        network.ip = "192.168.1.20";
        network.mac = "00:11:22:33:44:55";
    }

    public synchronized String name() {
        return name;
    }

    public synchronized String pincode() {
        return pincode;
    }

    public synchronized int powerMode() {
        return powerMode;
    }

    public synchronized int recordDuration() {
        return recordDuration;
    }

    @Override
    public synchronized byte[] answer(int type, byte[] data) {
        int value = AVIOCTRLDEFs.parse(new SMsgAVIoctrlSetValueReq(), data).value;
        String text = AVIOCTRLDEFs.parse(new SMsgAVIoctrlTextReq(), data).text;
        SMsgAVIoctrlDeviceInfoResp settings = camera.liveSettings();
        switch (type) {
            case IOTYPE_USER_IPCAM_SET_DEVICE_NAME_REQ:
                name = text;
                return new SMsgAVIoctrlValueResp(0, 0).toByteArray();
            case IOTYPE_USER_IPCAM_FORMAT_SDCARD_REQ:
                camera.clearEvents();
                settings.free = settings.total;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_UPGRADE_FIRMWARE_REQ:
                upgradeVersion = text;
                upgradeProgress = 0;
                return new SMsgAVIoctrlValueResp(0, 0).toByteArray();
            case IOTYPE_USER_IPCAM_GET_UPGRADE_PROGRESS_REQ:
                if (upgradeVersion != null) {
                    upgradeProgress = Math.min(100, upgradeProgress + UPGRADE_STEP);
                    if (upgradeProgress == 100) {
                        camera.setFirmwareVersion(upgradeVersion);
                        upgradeVersion = null;
                    }
                }
                return new SMsgAVIoctrlValueResp(0, upgradeProgress).toByteArray();
            case IOTYPE_USER_IPCAM_SET_PINCODE_REQ:
                pincode = text;
                return new SMsgAVIoctrlValueResp(0, 0).toByteArray();
            case IOTYPE_USER_IPCAM_CHECK_PINCODE_REQ:
                return new SMsgAVIoctrlValueResp(0, !pincode.isEmpty() && pincode.equals(text) ? 1 : 0).toByteArray();
            case IOTYPE_USER_IPCAM_SET_POWER_MODE_REQ:
                powerMode = value;
                return new SMsgAVIoctrlValueResp(0, powerMode).toByteArray();
            case IOTYPE_USER_IPCAM_GET_POWER_MODE_REQ:
                return new SMsgAVIoctrlValueResp(0, powerMode).toByteArray();
            case IOTYPE_USER_IPCAM_GET_NETWORK_INFO_REQ:
                return network.toByteArray();
            case IOTYPE_USER_IPCAM_SET_GESTURE_MODE_REQ:
                settings.v2_extend_gesture_mode = value;
                return settings.toByteArray();
            case IOTYPE_USER_IPCAM_SET_RECORD_DURATION_REQ:
                recordDuration = value;
                return new SMsgAVIoctrlValueResp(0, recordDuration).toByteArray();
            case IOTYPE_USER_IPCAM_GET_RECORD_DURATION_REQ:
                return new SMsgAVIoctrlValueResp(0, recordDuration).toByteArray();
            default:
                return null;
        }
    }
}
