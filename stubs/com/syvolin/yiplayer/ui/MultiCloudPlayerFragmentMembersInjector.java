package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's MultiCloudPlayerFragmentMembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class MultiCloudPlayerFragmentMembersInjector {
    public static void injectChannelInfo(MultiCloudPlayerFragment instance, Account value) {
    }

    public static void injectDeviceInfo(MultiCloudPlayerFragment instance, DeviceManager value) {
    }

    public static void injectPlayerSession(MultiCloudPlayerFragment instance, AppParams value) {
    }

    public static void injectSettings(MultiCloudPlayerFragment instance, BuilderProvider value) {
    }
}
