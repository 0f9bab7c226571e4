package com.syvolin.cloud.newCloud.image;

import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets repository on an AppUpgradeApi, taking a new get() from the provider on every call.
 */
public final class AppUpgradeApiMembersInjector implements MembersInjector<AppUpgradeApi> {
  private final Provider<CloudRepository> repositoryProvider;

  public AppUpgradeApiMembersInjector(Provider<CloudRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public void injectMembers(AppUpgradeApi instance) {
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(AppUpgradeApi instance, CloudRepository repository) {
    instance.repository = repository;
  }
}
