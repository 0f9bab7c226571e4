package com.syvolin.cloud.newCloud.pay;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.cloud.newCloud.api.CloudRepository;

/**
 * The static setters write PayResultActivity fields directly, so those fields must stay
 * non-private.
 */
public final class PayResultActivityInjector implements a_2<PayResultActivity> {
  public static void injectPayOrderInfo(PayResultActivity target, CloudRepository source) {
    target.cloudRepository = source;
  }

  public static void injectBean(PayResultActivity target, Account source) {
    target.userInfo = source;
  }
}
