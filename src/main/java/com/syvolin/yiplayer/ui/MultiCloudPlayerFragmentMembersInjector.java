package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;

/**
 * Each setter assigns one MultiCloudPlayerFragment field directly; those fields must stay visible
 * within this package.
 */
public final class MultiCloudPlayerFragmentMembersInjector implements a_2<MultiCloudPlayerFragment> {
  /**
   * The AppParams value is stored in scopeProvider.
   */
  public static void injectPlayerSession(MultiCloudPlayerFragment instance, AppParams playerSession) {
    instance.scopeProvider = playerSession;
  }

  public static void injectDeviceInfo(MultiCloudPlayerFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  public static void injectChannelInfo(MultiCloudPlayerFragment instance,
      Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectSettings(MultiCloudPlayerFragment instance, BuilderProvider config) {
    instance.config = config;
  }
}
