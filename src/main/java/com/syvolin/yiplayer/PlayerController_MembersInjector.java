package com.syvolin.yiplayer;

import com.syvolin.base.bean.Account;
import com.syvolin.base.component.HttpEngine;

import dagger.MembersInjector;

/**
 * Same pattern for P2pPlayer: httpEngine and account are assigned directly and must stay
 * package-visible.
 */
public final class PlayerController_MembersInjector implements MembersInjector<P2pPlayer> {
  public static void injectHelper(P2pPlayer instance, HttpEngine helper) {
    instance.httpEngine = helper;
  }

  public static void injectConfig(P2pPlayer instance, Account config) {
    instance.account = config;
  }
}
