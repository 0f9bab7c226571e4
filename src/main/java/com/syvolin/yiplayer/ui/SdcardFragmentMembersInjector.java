package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.DeviceManager;

/**
 * Writes deviceDataSource directly, so that SdcardFragment field must stay package-visible.
 */
public final class SdcardFragmentMembersInjector implements a_2<SdcardFragment> {
  public static void injectDeviceInfo(SdcardFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
