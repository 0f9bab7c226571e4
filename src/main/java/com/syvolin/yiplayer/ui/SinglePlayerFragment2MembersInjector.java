package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns SinglePlayerFragment2 fields directly, so they must stay package-visible.
 */
public final class SinglePlayerFragment2MembersInjector implements a_2<SinglePlayerFragment2> {
  public static void injectDeviceInfo(SinglePlayerFragment2 instance,
      DeviceManager deviceStore) {
    instance.deviceStore = deviceStore;
  }

  /**
   * The BuilderProvider is stored in accountInfo.
   */
  public static void injectSettings(SinglePlayerFragment2 instance,
      BuilderProvider accountInfo) {
    instance.accountInfo = accountInfo;
  }
}
