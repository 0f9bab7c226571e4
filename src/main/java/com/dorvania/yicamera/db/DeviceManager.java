package com.dorvania.yicamera.db;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.p2p.pppp_api.PPPP_APIs;
import com.syvolin.log.AntsLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices of the signed-in user, held in memory, and the process-wide TNP (PPPP) P2P library
 * that their connections go through.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    private static volatile DeviceManager instance;

    /**
     * Whether initTnp has brought the TNP library up and deInitTnp has not taken it down since.
     */
    private static boolean tnpInitialized = false;

    /**
     * Copy-on-write, so lookups can run on any thread while the list changes.
     */
    private final List<DeviceInfo> deviceList = new CopyOnWriteArrayList<>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * The stored object itself, not a copy, so changes to it show in the list. Null when no
     * device of the user has this uid.
     */
    public DeviceInfo getDeviceByUid(String uid) {
        for (DeviceInfo device : deviceList) {
            if (device.uid != null && device.uid.equals(uid)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Asks for the device to pick up settings that changed on the server. The request travels
     * over the camera layer, which is not part of this build yet, so for now it is only logged.
     */
    public void triggerDeviceSync(String uid) {
        AntsLog.d(TAG, "triggerDeviceSync uid:" + uid + ", known:" + (getDeviceByUid(uid) != null));
    }

    /**
     * Brings the TNP library up for the process. It is started without a server string: each
     * device brings its own (DeviceInfo.tnpServerString) when it connects. A second call while
     * the library is up does nothing, unless force is true, in which case the library is taken
     * down and brought up again.
     */
    public static synchronized void initTnp(boolean force) {
        if (tnpInitialized) {
            if (!force) {
                return;
            }
            deInitTnp();
        }
        int result = PPPP_APIs.PPPP_Initialize("".getBytes());
        // Already up counts as up: the library may have been started outside this class.
        tnpInitialized = result == PPPP_APIs.ERROR_PPPP_SUCCESSFUL
                || result == PPPP_APIs.ERROR_PPPP_ALREADY_INITIALIZED;
        AntsLog.d(TAG, "initTnp result:" + result);
    }

    /**
     * Takes the TNP library down; a call while it is not up does nothing.
     */
    public static synchronized void deInitTnp() {
        if (!tnpInitialized) {
            return;
        }
        int result = PPPP_APIs.PPPP_DeInitialize();
        tnpInitialized = false;
        AntsLog.d(TAG, "deInitTnp result:" + result);
    }
}
