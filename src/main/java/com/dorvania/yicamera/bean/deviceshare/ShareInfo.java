package com.dorvania.yicamera.bean.deviceshare;

/**
 * Sharing state of a device shared with the user. DeviceInfo.isConnected treats state 1 as a
 * share the user can use.
 */
public class ShareInfo {
    public int state;

    /**
     * The state is the stored value itself.
     */
    public static ShareInfo fromValue(int value) {
        ShareInfo info = new ShareInfo();
        info.state = value;
        return info;
    }
}
