package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.DeviceManager;

/**
 * Writes deviceDataSource directly, so that PincodeFragment field must stay package-visible.
 */
public final class PincodeFragmentMembersInjector implements a_2<PincodeFragment> {
  public static void injectDeviceInfo(PincodeFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
