package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's SelectMutiPlayerFragmentMembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class SelectMutiPlayerFragmentMembersInjector {
    public static void injectChannelInfo(SelectMutiPlayerFragment instance, Account value) {
    }

    public static void injectDeviceInfo(SelectMutiPlayerFragment instance, DeviceManager value) {
    }
}
