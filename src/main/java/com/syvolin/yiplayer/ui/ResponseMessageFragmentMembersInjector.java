/*
 * Fills the deviceDataSource and userBean fields of a ResponseMessageFragment under Dagger's
 * MembersInjector contract, taking a DeviceManager and an Account from two stored providers.
 */
package com.syvolin.yiplayer.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

public final class ResponseMessageFragmentMembersInjector implements MembersInjector<ResponseMessageFragment> {
  private final Provider<DeviceManager> deviceDataSourceProvider;

  private final Provider<Account> userBeanProvider;

  public ResponseMessageFragmentMembersInjector(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userBeanProvider) {
    this.deviceDataSourceProvider = deviceDataSourceProvider;
    this.userBeanProvider = userBeanProvider;
  }

  public static MembersInjector<ResponseMessageFragment> create(Provider<DeviceManager> deviceDataSourceProvider, Provider<Account> userBeanProvider) {
    return new ResponseMessageFragmentMembersInjector(deviceDataSourceProvider, userBeanProvider);
  }

  /**
   * Each call performs one get() per provider, DeviceManager first; injectChannelInfo stores the
   * Account in the field named userBean, not userDataSource as in sibling fragments.
   */
  @Override
  public void injectMembers(ResponseMessageFragment instance) {
    injectDeviceInfo(instance, deviceDataSourceProvider.get());
    injectChannelInfo(instance, userBeanProvider.get());
  }

  public static void injectDeviceInfo(ResponseMessageFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  /**
   * Static so the Account can be set directly without a provider; no null check is made.
   */
  public static void injectChannelInfo(ResponseMessageFragment instance, Account userBean) {
    instance.userBean = userBean;
  }
}
