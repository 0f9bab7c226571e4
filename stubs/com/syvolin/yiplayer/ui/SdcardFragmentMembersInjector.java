package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's SdcardFragmentMembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class SdcardFragmentMembersInjector {
    public static void injectDeviceInfo(SdcardFragment instance, DeviceManager value) {
    }
}
