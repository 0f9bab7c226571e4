/*
 * Fills BabyInfoManager's three fields from their providers, pulling a fresh value from each on
 * every injectMembers call. The static setters write a single field when a value is already known.
 * DaggerBabyCamComponent passes the device, account and database providers in that order when it
 * injects a manager.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BabyInfoManager: deviceManager, userManager and database, in that
 * order, each from its own provider.
 */
public final class BabyInfoManager_MembersInjector implements MembersInjector<BabyInfoManager> {
  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<Account> userManagerProvider;

  private final Provider<IBabyDataBase> databaseProvider;

  public BabyInfoManager_MembersInjector(Provider<DeviceManager> deviceManagerProvider,
      Provider<Account> userManagerProvider, Provider<IBabyDataBase> databaseProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
    this.userManagerProvider = userManagerProvider;
    this.databaseProvider = databaseProvider;
  }

  public static MembersInjector<BabyInfoManager> create(Provider<DeviceManager> deviceManagerProvider,
      Provider<Account> userManagerProvider, Provider<IBabyDataBase> databaseProvider) {
    return new BabyInfoManager_MembersInjector(deviceManagerProvider, userManagerProvider, databaseProvider);
  }

  @Override
  public void injectMembers(BabyInfoManager instance) {
    // Each get happens here in turn, so a provider that throws (the component's do on a null
    // account or device manager) leaves the later fields unset.
    injectDeviceManager(instance, deviceManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
    injectDatabase(instance, databaseProvider.get());
  }

  public static void injectDeviceManager(BabyInfoManager instance, DeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }

  public static void injectUserManager(BabyInfoManager instance, Account userManager) {
    instance.userManager = userManager;
  }

  public static void injectDatabase(BabyInfoManager instance, IBabyDataBase database) {
    instance.database = database;
  }
}
