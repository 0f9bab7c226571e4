/*
 * Writes an HTTP engine and an account straight into a P2pPlayer's fields. Callers either build an
 * instance with two providers and call injectMembers, which pulls one value from each provider and
 * sets the engine first, or call the static setters directly with ready values, as AppInjector
 * does.
 */
package com.syvolin.yiplayer;

import com.syvolin.base.bean.Account;
import com.syvolin.base.component.HttpEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlayerController_MembersInjector implements MembersInjector<P2pPlayer> {
  private final Provider<HttpEngine> helperProvider;

  private final Provider<Account> configProvider;

  public PlayerController_MembersInjector(Provider<HttpEngine> helperProvider, Provider<Account> configProvider) {
    this.helperProvider = helperProvider;
    this.configProvider = configProvider;
  }

  public static MembersInjector<P2pPlayer> create(Provider<HttpEngine> helperProvider, Provider<Account> configProvider) {
    return new PlayerController_MembersInjector(helperProvider, configProvider);
  }

  @Override
  public void injectMembers(P2pPlayer instance) {
    injectHelper(instance, helperProvider.get());
    injectConfig(instance, configProvider.get());
  }

  public static void injectHelper(P2pPlayer instance, HttpEngine helper) {
    instance.httpEngine = helper;
  }

  public static void injectConfig(P2pPlayer instance, Account config) {
    instance.account = config;
  }
}
