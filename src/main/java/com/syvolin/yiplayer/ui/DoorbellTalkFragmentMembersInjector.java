package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.DeviceManager;

/**
 * Writes deviceManager directly, so that field must stay package-visible in DoorbellTalkFragment.
 */
public final class DoorbellTalkFragmentMembersInjector implements a_2<DoorbellTalkFragment> {
  public static void injectDeviceInfo(DoorbellTalkFragment instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }
}
