/*
 * Dagger members injector for BabyVoiceListFragment: injectMembers takes one value from the
 * Provider on each call and writes it straight into the fragment's babyVoiceManager field.
 */
package com.syvolin.babycam.voice;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BabyVoiceListFragment_MembersInjector implements MembersInjector<BabyVoiceListFragment> {
  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  public BabyVoiceListFragment_MembersInjector(
      Provider<BabyVoiceManager> babyVoiceManagerProvider) {
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
  }

  public static MembersInjector<BabyVoiceListFragment> create(
      Provider<BabyVoiceManager> babyVoiceManagerProvider) {
    return new BabyVoiceListFragment_MembersInjector(babyVoiceManagerProvider);
  }

  @Override
  public void injectMembers(BabyVoiceListFragment instance) {
    injectBabyVoiceManager(instance, babyVoiceManagerProvider.get());
  }

  /**
   * Static, so the field can be set from a value already in hand without a Provider; whatever is
   * passed, null included, is assigned.
   */
  public static void injectBabyVoiceManager(BabyVoiceListFragment instance,
      BabyVoiceManager babyVoiceManager) {
    instance.babyVoiceManager = babyVoiceManager;
  }
}
