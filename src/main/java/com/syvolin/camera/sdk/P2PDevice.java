package com.syvolin.camera.sdk;

/**
 * What the P2P layer needs to reach one camera, built by DeviceInfo.toP2PDevice. The values are
 * fixed when it is built, so a later change to the DeviceInfo needs a new P2PDevice.
 */
public class P2PDevice {
    public final String uid;
    public final String cloudId;
    public final String account;
    public final String serialNumber;
    public final int channel;
    public final String password;
    /**
     * TNP license key, the part of the device's license before the first ':'.
     */
    public final String licenseKey;
    /**
     * Config name of the model, such as "y30".
     */
    public final String model;
    public final boolean visible;
    /**
     * 1 when the device is locked, 0 otherwise.
     */
    public final int locked;
    /**
     * Handed on to the P2P layer as given; DeviceInfo passes 0.
     */
    public final byte flags;
    public final boolean p2pOnly;
    /**
     * True when the camera is reached through the TNP (PPPP) library rather than TUTK.
     */
    public final boolean useTnp;
    /**
     * Id of the camera on the P2P network; the uid for both libraries.
     */
    public final String p2pid;
    /**
     * TNP server string the camera is reached through, null until the camera layer learns it
     * (AntsCamera.updateTnpConnectInfo).
     */
    public String tnpServerString;

    public P2PDevice(String uid, String cloudId, String account, String serialNumber, int channel,
                     String password, String licenseKey, String model, boolean visible, int locked,
                     byte flags, boolean p2pOnly, boolean useTnp) {
        this.uid = uid;
        this.cloudId = cloudId;
        this.account = account;
        this.serialNumber = serialNumber;
        this.channel = channel;
        this.password = password;
        this.licenseKey = licenseKey;
        this.model = model;
        this.visible = visible;
        this.locked = locked;
        this.flags = flags;
        this.p2pOnly = p2pOnly;
        this.useTnp = useTnp;
        this.p2pid = uid;
    }

    /**
     * The P2P library the camera is reached through, "TNP" or "TUTK".
     */
    public String getTypeDes() {
        return useTnp ? "TNP" : "TUTK";
    }
}
