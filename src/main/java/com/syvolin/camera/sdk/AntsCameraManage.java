package com.syvolin.camera.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * The process's cameras, one per uid, so every screen showing a camera shares its connection.
 */
public class AntsCameraManage {
    private static final Map<String, AntsCamera> cameras = new HashMap<>();

    /**
     * The camera for the device's uid, made on first use: an AntsCameraTnp when the device uses
     * TNP, an AntsCamera otherwise. When the device has moved to the other library since, the old
     * camera is disconnected and replaced.
     */
    public static synchronized AntsCamera getAntsCamera(P2PDevice device) {
        AntsCamera camera = cameras.get(device.uid);
        if (camera != null && (camera instanceof AntsCameraTnp) != device.useTnp) {
            camera.disconnect();
            camera = null;
        }
        if (camera == null) {
            camera = device.useTnp ? new AntsCameraTnp(device) : new AntsCamera(device);
            cameras.put(device.uid, camera);
        }
        return camera;
    }

    /** Disconnects every camera made and forgets them. */
    public static synchronized void releaseAll() {
        for (AntsCamera camera : cameras.values()) {
            camera.disconnect();
        }
        cameras.clear();
    }

    /** Forgets the camera of uid, disconnecting it; the next getAntsCamera makes a new one. */
    public static synchronized void removeCamera(String uid) {
        AntsCamera camera = cameras.remove(uid);
        if (camera != null) {
            camera.disconnect();
        }
    }
}
