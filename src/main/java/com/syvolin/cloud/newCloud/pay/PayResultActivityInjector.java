package com.syvolin.cloud.newCloud.pay;

import com.syvolin.base.bean.Account;
import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * The static setters write PayResultActivity fields directly, so those fields must stay
 * non-private.
 */
public final class PayResultActivityInjector implements MembersInjector<PayResultActivity> {
  private final Provider<CloudRepository> payOrderInfoProvider;
  private final Provider<Account> beanProvider;

  public PayResultActivityInjector(Provider<CloudRepository> payOrderInfoProvider, Provider<Account> beanProvider) {
    this.payOrderInfoProvider = payOrderInfoProvider;
    this.beanProvider = beanProvider;
  }

  @Override
  public void injectMembers(PayResultActivity instance) {
    injectPayOrderInfo(instance, payOrderInfoProvider.get());
    injectBean(instance, beanProvider.get());
  }

  public static void injectPayOrderInfo(PayResultActivity target, CloudRepository source) {
    target.cloudRepository = source;
  }

  public static void injectBean(PayResultActivity target, Account source) {
    target.userInfo = source;
  }
}
