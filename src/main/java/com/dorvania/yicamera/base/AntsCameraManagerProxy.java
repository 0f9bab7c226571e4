package com.dorvania.yicamera.base;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

/**
 * The shared camera of a device, as the settings screens reach it: the same one CameraFactory
 * gives every screen.
 */
public class AntsCameraManagerProxy {
    public static AntsCamera getAntsCamera(P2PDevice device) {
        return CameraFactory.getAntsCamera(device);
    }
}
