/*
 * Sets the presenter's babyInfoManager and userManager fields from two providers. injectMembers
 * asks each provider for a value on every call, manager first and then account. The static setters
 * fill one field from a value already in hand.
 */
package com.syvolin.babycam;

import com.syvolin.base.bean.Account;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BabyInfoEditPresenter: babyInfoManager, then userManager.
 */
public final class BabyInfoEditPresenter_MembersInjector implements MembersInjector<BabyInfoEditPresenter> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  private final Provider<Account> userManagerProvider;

  public BabyInfoEditPresenter_MembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<Account> userManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<BabyInfoEditPresenter> create(Provider<BabyInfoManager> babyInfoManagerProvider,
      Provider<Account> userManagerProvider) {
    return new BabyInfoEditPresenter_MembersInjector(babyInfoManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(BabyInfoEditPresenter instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * The fields are assigned directly, so they must be visible within this package rather than
   * private.
   */
  public static void injectBabyInfoManager(BabyInfoEditPresenter instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }

  public static void injectUserManager(BabyInfoEditPresenter instance, Account userManager) {
    instance.userManager = userManager;
  }
}
