package com.syvolin.yiplayer;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

/**
 * The static setters write straight into the presenter's fields, so those fields must stay visible
 * within this package.
 */
public final class PlayerPresenter_MembersInjector implements MembersInjector<PlayerPresenter> {
  public static void injectSettings(PlayerPresenter instance, DeviceManager settings) {
    instance.deviceManager = settings;
  }

  public static void injectConfig(PlayerPresenter instance, Account config) {
    instance.account = config;
  }
}
