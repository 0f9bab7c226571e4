package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's ResponseMessageFragmentMembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class ResponseMessageFragmentMembersInjector {
    public static void injectChannelInfo(ResponseMessageFragment instance, Account value) {
    }

    public static void injectDeviceInfo(ResponseMessageFragment instance, DeviceManager value) {
    }
}
