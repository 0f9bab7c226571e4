package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's MultiPlayerFragment2MembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class MultiPlayerFragment2MembersInjector {
    public static void injectChannelInfo(MultiPlayerFragment2 instance, Account value) {
    }

    public static void injectDeviceInfo(MultiPlayerFragment2 instance, DeviceManager value) {
    }

    public static void injectSettings(MultiPlayerFragment2 instance, BuilderProvider value) {
    }
}
