package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.DeviceManager;

/**
 * Assigns ResponseMessageFragment fields directly, so they must stay package-visible.
 */
public final class ResponseMessageFragmentMembersInjector implements a_2<ResponseMessageFragment> {
  public static void injectDeviceInfo(ResponseMessageFragment instance,
      DeviceManager deviceDataSource) {
    instance.deviceDataSource = deviceDataSource;
  }

  /**
   * The Account is stored in userBean.
   */
  public static void injectChannelInfo(ResponseMessageFragment instance, Account userBean) {
    instance.userBean = userBean;
  }
}
