/*
 * Sets BabyInfoEditActivity's babyInfoManager field from a Provider. injectMembers asks the
 * provider for a value each time it runs and passes it to the static setter.
 */
package com.syvolin.babycam;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector for BabyInfoEditActivity: its babyInfoManager.
 */
public final class BabyInfoEditActivity_MembersInjector implements MembersInjector<BabyInfoEditActivity> {
  private final Provider<BabyInfoManager> babyInfoManagerProvider;

  public BabyInfoEditActivity_MembersInjector(Provider<BabyInfoManager> babyInfoManagerProvider) {
    this.babyInfoManagerProvider = babyInfoManagerProvider;
  }

  public static MembersInjector<BabyInfoEditActivity> create(Provider<BabyInfoManager> babyInfoManagerProvider) {
    return new BabyInfoEditActivity_MembersInjector(babyInfoManagerProvider);
  }

  @Override
  public void injectMembers(BabyInfoEditActivity instance) {
    injectBabyInfoManager(instance, babyInfoManagerProvider.get());
  }

  /**
   * The field is written directly, so it must be reachable from this package. A second call simply
   * overwrites it.
   */
  public static void injectBabyInfoManager(BabyInfoEditActivity instance, BabyInfoManager babyInfoManager) {
    instance.babyInfoManager = babyInfoManager;
  }
}
