package com.syvolin.cloud.newCloud.fragment;

import c.a_2;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.newCloud.api.CloudRepository;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

/**
 * Each static method assigns one dependency straight to a CloudVideoFragment field and overwrites
 * any earlier value. The targets differ from the parameter names: player to configStore,
 * videoModel to cloudImageManager, cloudPresenter to cloudTimeManager, helper to appConfig, config
 * to loginAccount, userInfo to eventTracker.
 */
public final class CloudVideoFragmentInjector implements a_2<CloudVideoFragment> {
    public static void injectPlayer(CloudVideoFragment instance, AppParams player) {
        instance.configStore = player;
    }

    public static void injectVideoModel(CloudVideoFragment instance, CloudImageManager videoModel) {
        instance.cloudImageManager = videoModel;
    }

    public static void injectCloudPresenter(CloudVideoFragment instance, CloudRepository cloudPresenter) {
        instance.cloudTimeManager = cloudPresenter;
    }

    public static void injectDeviceInfo(CloudVideoFragment instance, DeviceManager deviceInfo) {
        instance.deviceManager = deviceInfo;
    }

    public static void injectHelper(CloudVideoFragment instance, HttpEngine helper) {
        instance.appConfig = helper;
    }

    public static void injectConfig(CloudVideoFragment instance, Account config) {
        instance.loginAccount = config;
    }

    public static void injectUserInfo(CloudVideoFragment instance, BuilderProvider userInfo) {
        instance.eventTracker = userInfo;
    }
}
