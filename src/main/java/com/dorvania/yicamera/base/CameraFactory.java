package com.dorvania.yicamera.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraManage;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.log.AntsLog;

/**
 * Process-wide handling of the P2P connections to the user's cameras.
 */
public class CameraFactory {
    private static final String TAG = "CameraFactory";

    /**
     * Type of the network last seen connected (ConnectivityManager.TYPE_*), or -1 when none was
     * connected; null until the first change is handled.
     */
    private static Integer lastNetworkType = null;

    /**
     * The camera for a device, shared by every screen that shows it (see AntsCameraManage).
     */
    public static AntsCamera getAntsCamera(P2PDevice device) {
        return AntsCameraManage.getAntsCamera(device);
    }

    /**
     * The camera of the held device uid (getAntsCamera); null when no such device is held.
     */
    public static AntsCamera createCamera(String uid) {
        com.dorvania.yicamera.bean.DeviceInfo device = com.dorvania.yicamera.db.DeviceManager.getInstance().getDeviceByUid(uid);
        return device == null ? null : getAntsCamera(device.toP2PDevice());
    }

    /**
     * Called on every connectivity broadcast. When the phone has moved to another network (for
     * example from Wi-Fi to mobile data, or back online), the TNP library is restarted so its
     * connections are made again on the new network. The first call only records the network,
     * and a broadcast that leaves the network as it was changes nothing.
     */
    public static synchronized void handleNetworkChange(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        int networkType = (info != null && info.isConnected()) ? info.getType() : -1;
        AntsLog.d(TAG, "handleNetworkChange type:" + networkType + ", last:" + lastNetworkType);
        Integer previous = lastNetworkType;
        lastNetworkType = networkType;
        if (previous == null || previous == networkType) {
            return;
        }
        if (networkType != -1) {
            DeviceManager.initTnp(true);
        }
    }

    /** Closes every camera connection (AntsCameraManage.releaseAll). */
    public static void releaseAll() {
        AntsCameraManage.releaseAll();
    }

    /** Closes the user's camera connections when the session's main screen goes. */
    public static void release(Context context) {
        releaseAll();
    }

    /** Disconnects and forgets the camera of uid (AntsCameraManage.removeCamera). */
    public static void removeCamera(String uid) {
        AntsCameraManage.removeCamera(uid);
    }

    /** A sleeping (passive) camera is let go when its player closes: the same as removeCamera. */
    public static void logoutDevice(String uid) {
        removeCamera(uid);
    }

    /** Brings the TNP library up before a TNP camera connects (DeviceManager.initTnp). */
    public static void prepareTnpCamera(String uid) {
        DeviceManager.initTnp(false);
    }

    /** Logs how the camera is reached (P2P type and network type). */
    public static void reportP2pType(Context context, String uid, String p2pType, int networkType) {
        AntsLog.d(TAG, "p2p type of " + uid + ": " + p2pType + ", network " + networkType);
    }

    /** The camera of device (the settings page's name for getAntsCamera). */
    public static AntsCamera getCamera(P2PDevice device) {
        return getAntsCamera(device);
    }
}
