package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns SinglePlayerFragment fields directly, so they must remain visible within this package.
 */
public final class SinglePlayerFragmentMembersInjector implements a_2<SinglePlayerFragment> {
  public static void injectDeviceInfo(SinglePlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  /**
   * The Account is stored in deviceList.
   */
  public static void injectChannelInfo(SinglePlayerFragment instance, Account deviceList) {
    instance.deviceList = deviceList;
  }

  public static void injectSettings(SinglePlayerFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
