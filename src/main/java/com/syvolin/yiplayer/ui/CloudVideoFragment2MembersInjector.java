package com.syvolin.yiplayer.ui;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;

/**
 * Static setters write straight into CloudVideoFragment2 fields, so those fields must stay visible
 * within this package.
 */
public final class CloudVideoFragment2MembersInjector implements a_2<CloudVideoFragment2> {
  public static void injectDeviceInfo(CloudVideoFragment2 instance, DeviceManager deviceInfo) {
    instance.deviceManager = deviceInfo;
  }

  public static void injectChannelInfo(CloudVideoFragment2 instance, Account channelInfo) {
    instance.account = channelInfo;
  }

  public static void injectSettings(CloudVideoFragment2 instance, BuilderProvider settings) {
    instance.builderProvider = settings;
  }
}
