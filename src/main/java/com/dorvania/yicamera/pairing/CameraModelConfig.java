package com.dorvania.yicamera.pairing;

import com.dorvania.yicamera.bean.DeviceInfo;

/**
 * The camera being paired, set by the pairing screens as the user goes: the chosen type's model
 * and whether it has substance (CameraTypeSelectActivity), the model its barcode named and whether
 * it is bound yet (AppVersionQRCodeScanActivity, SwitchWifiActivity), and whether the device list
 * is reconnecting to it; with the model checks the player and settings page make on a camera's
 * firmware. The other packages' CameraModelConfig imports (common, connection, device, firmware,
 * setup) name this class.
 */
public class CameraModelConfig {
    public static String model;
    public static boolean bindFlag;
    public static boolean hasSubstance;
    public static boolean isReconnect;

    /**
     * Whether the camera records to the cloud: its model's feature table says so, once the
     * camera has told its firmware version.
     */
    public static boolean isCloudSupported(String firmwareVersion, DeviceInfo device) {
        return firmwareVersion != null && !firmwareVersion.isEmpty() && device != null && device.hasCloud();
    }

    /**
     * Whether the settings page offers the microphone switch: the camera reports a mic mode
     * (100 on, 101 off) once it has told its firmware version.
     */
    public static boolean isMicVolumeSupported(String firmwareVersion, int micMode, DeviceInfo device) {
        return firmwareVersion != null && !firmwareVersion.isEmpty() && (micMode == 100 || micMode == 101);
    }
}
