package com.dorvania.yicamera.pairing;

/**
 * The camera being paired, set by the pairing screens as the user goes: the chosen type's model
 * and whether it has substance (CameraTypeSelectActivity), the model its barcode named and whether
 * it is bound yet (AppVersionQRCodeScanActivity, SwitchWifiActivity), and whether the device list
 * is reconnecting to it. The other packages' CameraModelConfig imports name this class.
 */
public class CameraModelConfig {
    public static String deviceModel;
    public static String model;
    public static boolean bindFlag;
    public static boolean hasSubstance;
    public static boolean isReconnect;
}
