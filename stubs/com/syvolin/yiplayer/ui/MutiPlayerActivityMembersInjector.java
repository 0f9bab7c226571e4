package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's MutiPlayerActivityMembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class MutiPlayerActivityMembersInjector {
    public static void injectChannelInfo(MutiPlayerActivity instance, Account value) {
    }

    public static void injectDeviceInfo(MutiPlayerActivity instance, DeviceManager value) {
    }

    public static void injectSettings(MutiPlayerActivity instance, BuilderProvider value) {
    }
}
