/*
 * Fills three fields of an existing CloudVideoFragment2 under Dagger's MembersInjector contract.
 * injectMembers pulls one object from each stored provider and passes it to a static setter that
 * writes the fragment's field directly. The device provider fills deviceManager, the Account
 * provider fills account and the BuilderProvider provider fills builderProvider, in that order.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

public final class CloudVideoFragment2MembersInjector implements MembersInjector<CloudVideoFragment2> {
  private final Provider<DeviceManager> deviceInfoProvider;

  private final Provider<Account> channelInfoProvider;

  private final Provider<BuilderProvider> settingsProvider;

  public CloudVideoFragment2MembersInjector(Provider<DeviceManager> deviceInfoProvider, Provider<Account> channelInfoProvider, Provider<BuilderProvider> settingsProvider) {
    this.deviceInfoProvider = deviceInfoProvider;
    this.channelInfoProvider = channelInfoProvider;
    this.settingsProvider = settingsProvider;
  }

  public static MembersInjector<CloudVideoFragment2> create(Provider<DeviceManager> deviceInfoProvider, Provider<Account> channelInfoProvider, Provider<BuilderProvider> settingsProvider) {
    return new CloudVideoFragment2MembersInjector(deviceInfoProvider, channelInfoProvider, settingsProvider);
  }

  /**
   * Calls get() on each provider every time it runs, so injecting again replaces all three fields;
   * if a get() throws, the fields after it stay unset.
   */
  @Override
  public void injectMembers(CloudVideoFragment2 instance) {
    injectDeviceInfo(instance, deviceInfoProvider.get());
    injectChannelInfo(instance, channelInfoProvider.get());
    injectSettings(instance, settingsProvider.get());
  }

  public static void injectDeviceInfo(CloudVideoFragment2 instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }

  public static void injectChannelInfo(CloudVideoFragment2 instance, Account channelInfo) {
    instance.account = channelInfo;
  }

  public static void injectSettings(CloudVideoFragment2 instance, BuilderProvider settings) {
    instance.builderProvider = settings;
  }
}
