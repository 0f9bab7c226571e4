/*
 * Dagger makes an instance through create with the two providers. Each injectMembers call takes
 * one value from each provider and assigns it straight into the view model's fields. The static
 * inject methods let other code set a single field without an injector. injectChannelInfo sets
 * userDataSource and injectDeviceInfo sets deviceDataSource.
 */
package com.syvolin.yiplayer.viewmodel;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets CloudViewModel's injected account and device list.
 */
public final class CloudViewModel_MembersInjector implements MembersInjector<CloudViewModel> {
  private final Provider<Account> userDataSourceProvider;

  private final Provider<DeviceManager> deviceDataSourceProvider;

  public CloudViewModel_MembersInjector(Provider<Account> userDataSourceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
    this.userDataSourceProvider = userDataSourceProvider;
    this.deviceDataSourceProvider = deviceDataSourceProvider;
  }

  public static MembersInjector<CloudViewModel> create(Provider<Account> userDataSourceProvider, Provider<DeviceManager> deviceDataSourceProvider) {
    return new CloudViewModel_MembersInjector(userDataSourceProvider, deviceDataSourceProvider);
  }

  @Override
  public void injectMembers(CloudViewModel instance) {
    // The providers are asked again on every call, so whether two view models share an object
    // depends on how each binding is scoped.
    injectChannelInfo(instance, userDataSourceProvider.get());
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
  }

  /**
   * Writes the field directly, so the field cannot be private.
   */
  public static void injectChannelInfo(CloudViewModel instance, Account userDataSource) {
    instance.userDataSource = userDataSource;
  }

  public static void injectDeviceInfo(CloudViewModel instance, DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }
}
