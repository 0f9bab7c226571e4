/*
 * Dagger members injector for BabyVoiceManager that fills its database and userManager fields from
 * two Providers. injectMembers asks each Provider once per call, the database first, and hands the
 * values to the static setters, which can also be called on their own with ready values.
 */
package com.syvolin.babycam.voice;

import com.syvolin.babycam.IBabyDataBase;
import com.syvolin.base.bean.Account;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyVoiceManager_MembersInjector implements MembersInjector<BabyVoiceManager> {
  private final Provider<IBabyDataBase> databaseProvider;

  /**
   * Supplies the Account value that is written to the userManager field.
   */
  private final Provider<Account> userManagerProvider;

  public BabyVoiceManager_MembersInjector(Provider<IBabyDataBase> databaseProvider,
      Provider<Account> userManagerProvider) {
    this.databaseProvider = databaseProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyVoiceManager> create(Provider<IBabyDataBase> databaseProvider,
      Provider<Account> userManagerProvider) {
    return new BabyVoiceManager_MembersInjector(databaseProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(BabyVoiceManager instance) {
    injectDatabase(instance, databaseProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  public static void injectDatabase(BabyVoiceManager instance, IBabyDataBase database) {
    instance.database = database;
  }

  public static void injectUserManager(BabyVoiceManager instance, Account userManager) {
    // Assigns the given value as it is, null included.
    instance.userManager = userManager;
  }
}
