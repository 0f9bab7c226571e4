/*
 * Dagger members injector for VoiceRecordingFragment that sets its babyVoiceManager and
 * userManager fields. injectMembers takes one value from each Provider per call, babyVoiceManager
 * first, and passes them to the static setters, which assign the fields directly and can be used
 * without Providers.
 */
package com.syvolin.babycam.voice;

import com.syvolin.base.bean.Account;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VoiceRecordingFragment_MembersInjector implements MembersInjector<VoiceRecordingFragment> {
  private final Provider<BabyVoiceManager> babyVoiceManagerProvider;

  /**
   * Supplies the Account value written to the fragment's userManager field.
   */
  private final Provider<Account> userManagerProvider;

  public VoiceRecordingFragment_MembersInjector(
      Provider<BabyVoiceManager> babyVoiceManagerProvider,
      Provider<Account> userManagerProvider) {
    this.babyVoiceManagerProvider = babyVoiceManagerProvider;
    this.userManagerProvider = userManagerProvider;
  }

  public static MembersInjector<VoiceRecordingFragment> create(
      Provider<BabyVoiceManager> babyVoiceManagerProvider,
      Provider<Account> userManagerProvider) {
    return new VoiceRecordingFragment_MembersInjector(babyVoiceManagerProvider, userManagerProvider);
  }

  @Override
  public void injectMembers(VoiceRecordingFragment instance) {
    injectBabyVoiceManager(instance, babyVoiceManagerProvider.get());
    injectUserManager(instance, userManagerProvider.get());
  }

  /**
   * Assigns the given value as it is, null included, with no Provider involved.
   */
  public static void injectBabyVoiceManager(VoiceRecordingFragment instance,
      BabyVoiceManager babyVoiceManager) {
    instance.babyVoiceManager = babyVoiceManager;
  }

  public static void injectUserManager(VoiceRecordingFragment instance, Account userManager) {
    instance.userManager = userManager;
  }
}
