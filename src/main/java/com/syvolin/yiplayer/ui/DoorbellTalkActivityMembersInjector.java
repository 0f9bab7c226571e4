package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.DeviceManager;

/**
 * Writes deviceManager directly, so that field must stay package-visible in DoorbellTalkActivity.
 */
public final class DoorbellTalkActivityMembersInjector implements a_2<DoorbellTalkActivity> {
  public static void injectDeviceInfo(DoorbellTalkActivity instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }
}
