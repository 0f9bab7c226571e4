/*
 * Sets the repository and account fields of a PayResultActivity from two providers, in the shape
 * of a Dagger MembersInjector. injectMembers takes one value from each provider per call and
 * passes it to the static setters, which can also be called alone. The target fields are assigned
 * directly, so they must stay visible to this package.
 */
package com.syvolin.cloud.newCloud.pay;

import com.syvolin.base.bean.Account;
import com.syvolin.cloud.newCloud.api.CloudRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PayResultActivityInjector implements MembersInjector<PayResultActivity> {
  private final Provider<CloudRepository> cloudRepositoryProvider;
  private final Provider<Account> userInfoProvider;

  public PayResultActivityInjector(Provider<CloudRepository> cloudRepositoryProvider, Provider<Account> userInfoProvider) {
    this.cloudRepositoryProvider = cloudRepositoryProvider;
    this.userInfoProvider = userInfoProvider;
  }

  @Override
  public void injectMembers(PayResultActivity instance) {
    injectCloudRepository(instance, cloudRepositoryProvider.get());
    injectUserInfo(instance, userInfoProvider.get());
  }

  public static void injectCloudRepository(PayResultActivity target, CloudRepository source) {
    target.cloudRepository = source;
  }

  public static void injectUserInfo(PayResultActivity target, Account source) {
    target.userInfo = source;
  }
}
