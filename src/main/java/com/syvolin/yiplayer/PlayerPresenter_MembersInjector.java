/*
 * Assigns a device manager and an account to a PlayerPresenter's fields. injectMembers draws one
 * value from each stored provider per call, device manager first, while the static setters let
 * AppInjector pass already checked values without providers; the deviceManager field is filled by
 * the setter named injectSettings.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerPresenter_MembersInjector implements MembersInjector<PlayerPresenter> {
  private final Provider<DeviceManager> settingsProvider;

  private final Provider<Account> configProvider;

  public PlayerPresenter_MembersInjector(Provider<DeviceManager> settingsProvider, Provider<Account> configProvider) {
    this.settingsProvider = settingsProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<PlayerPresenter> create(Provider<DeviceManager> settingsProvider, Provider<Account> configProvider) {
    return new PlayerPresenter_MembersInjector(settingsProvider, configProvider);
  }

  @Override
  public void injectMembers(PlayerPresenter instance) {
    injectSettings(instance, settingsProvider.get());
    injectConfig(instance, configProvider.get());
  }

  public static void injectSettings(PlayerPresenter instance, DeviceManager settings) {
    instance.deviceManager = settings;
  }

  public static void injectConfig(PlayerPresenter instance, Account config) {
    instance.account = config;
  }
}
