package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns PlaybackFragment fields directly, so they must remain visible within this package.
 */
public final class PlaybackFragmentMembersInjector implements a_2<PlaybackFragment> {
  public static void injectDeviceInfo(PlaybackFragment instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(PlaybackFragment instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  /**
   * The settings BuilderProvider is stored in yiStatistic.
   */
  public static void injectSettings(PlaybackFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
