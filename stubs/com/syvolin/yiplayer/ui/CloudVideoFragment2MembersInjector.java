package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * TEMP shared placeholder for the first commit's CloudVideoFragment2MembersInjector (brought in by another part): its
 * static setters only, so the player's component compiles. Deleted when the real one comes in.
 */
public final class CloudVideoFragment2MembersInjector {
    public static void injectSettings(CloudVideoFragment2 instance, BuilderProvider value) {
    }

    public static void injectDeviceInfo(CloudVideoFragment2 instance, DeviceManager value) {
    }

    public static void injectChannelInfo(CloudVideoFragment2 instance, Account value) {
    }
}
