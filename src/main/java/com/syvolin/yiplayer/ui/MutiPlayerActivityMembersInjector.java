package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns MutiPlayerActivity fields directly, so they must remain visible within this package.
 */
public final class MutiPlayerActivityMembersInjector implements a_2<MutiPlayerActivity> {
  public static void injectDeviceInfo(MutiPlayerActivity instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MutiPlayerActivity instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * The settings BuilderProvider is stored in yiStatistic.
   */
  public static void injectSettings(MutiPlayerActivity instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
