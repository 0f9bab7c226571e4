package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns SingleCloudPlayerFragment fields directly, so they must stay package-visible.
 */
public final class SingleCloudPlayerFragmentMembersInjector implements a_2<SingleCloudPlayerFragment> {
  public static void injectDeviceInfo(SingleCloudPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  /**
   * The Account is stored in deviceInfo, while the DeviceManager goes to deviceDataSource.
   */
  public static void injectChannelInfo(SingleCloudPlayerFragment instance,
      Account deviceInfo) {
    instance.deviceInfo = deviceInfo;
  }

  public static void injectSettings(SingleCloudPlayerFragment instance, BuilderProvider yiStatistic) {
    instance.yiStatistic = yiStatistic;
  }
}
