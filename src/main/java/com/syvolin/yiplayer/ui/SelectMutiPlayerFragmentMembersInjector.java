package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * Sets deviceDataSource and userDataSource on SelectMutiPlayerFragment directly; both fields must
 * stay package-visible.
 */
public final class SelectMutiPlayerFragmentMembersInjector implements a_2<SelectMutiPlayerFragment> {
  public static void injectDeviceInfo(SelectMutiPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(SelectMutiPlayerFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
