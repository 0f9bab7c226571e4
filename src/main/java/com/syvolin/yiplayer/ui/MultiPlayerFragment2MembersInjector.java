package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns MultiPlayerFragment2 fields directly, so they must remain visible within this package.
 */
public final class MultiPlayerFragment2MembersInjector implements a_2<MultiPlayerFragment2> {
  public static void injectChannelInfo(MultiPlayerFragment2 instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectDeviceInfo(MultiPlayerFragment2 instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  /**
   * The settings BuilderProvider is stored in yiStatistic.
   */
  public static void injectSettings(MultiPlayerFragment2 instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
