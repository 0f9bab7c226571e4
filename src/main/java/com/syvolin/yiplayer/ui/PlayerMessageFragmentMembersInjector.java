package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * Sets deviceDataSource and userDataSource on PlayerMessageFragment directly; both fields must
 * stay package-visible.
 */
public final class PlayerMessageFragmentMembersInjector implements a_2<PlayerMessageFragment> {
  public static void injectDeviceInfo(PlayerMessageFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlayerMessageFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }
}
