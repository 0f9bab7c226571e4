package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns MutiPlayerFragment fields directly, so they must remain visible within this package.
 */
public final class MutiPlayerFragmentMembersInjector implements a_2<MutiPlayerFragment> {
  public static void injectDeviceInfo(MutiPlayerFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MutiPlayerFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * The settings BuilderProvider is stored in config.
   */
  public static void injectSettings(MutiPlayerFragment instance, BuilderProvider config) {
    instance.config = config;
  }
}
