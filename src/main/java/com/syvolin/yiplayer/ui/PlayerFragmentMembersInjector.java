package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns PlayerFragment fields directly, so they must remain visible within this package.
 */
public final class PlayerFragmentMembersInjector implements a_2<PlayerFragment> {
  public static void injectDeviceInfo(PlayerFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlayerFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * The settings BuilderProvider is stored in deviceConfig.
   */
  public static void injectSettings(PlayerFragment instance, BuilderProvider deviceConfig) {
    instance.deviceConfig = deviceConfig;
  }
}
