/*
 * A Dagger MembersInjector for CloudVideoFragment. injectMembers takes one value from each of the
 * seven providers in a fixed order and passes it to the matching static method, which writes one
 * fragment field. Only the last step builds a new object, a StatisticHelper around the
 * BuilderProvider; the other six store the provided instance as it is. The providers are kept from
 * the constructor, so each call to injectMembers asks all of them again.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.StatisticHelper;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.cloud.newCloud.api.CloudRepository;
import com.syvolin.cloud.newCloud.image.CloudImageManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each static method assigns one dependency straight to a CloudVideoFragment field and overwrites
 * any earlier value. The targets differ from the parameter names: player to appParams,
 * videoModel to cloudImageManager, cloudPresenter to cloudApi, helper to httpEngine, config
 * to account, userInfo (wrapped in a StatisticHelper) to statisticHelper.
 */
public final class CloudVideoFragmentMembersInjector implements MembersInjector<CloudVideoFragment> {
    private final Provider<AppParams> playerProvider;
    private final Provider<CloudImageManager> videoModelProvider;
    private final Provider<CloudRepository> cloudPresenterProvider;
    private final Provider<DeviceManager> deviceInfoProvider;
    private final Provider<HttpEngine> helperProvider;
    private final Provider<Account> configProvider;
    /**
     * Supplies the BuilderProvider that injectUserInfo wraps. The fragment field receives the
     * StatisticHelper built around it, not this value.
     */
    private final Provider<BuilderProvider> userInfoProvider;

    public CloudVideoFragmentMembersInjector(Provider<AppParams> playerProvider, Provider<CloudImageManager> videoModelProvider,
            Provider<CloudRepository> cloudPresenterProvider, Provider<DeviceManager> deviceInfoProvider,
            Provider<HttpEngine> helperProvider, Provider<Account> configProvider, Provider<BuilderProvider> userInfoProvider) {
        this.playerProvider = playerProvider;
        this.videoModelProvider = videoModelProvider;
        this.cloudPresenterProvider = cloudPresenterProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.helperProvider = helperProvider;
        this.configProvider = configProvider;
        this.userInfoProvider = userInfoProvider;
    }

    /**
     * Fields are filled in this order: appParams, cloudImageManager, cloudApi, deviceManager,
     * httpEngine, account, statisticHelper. If a provider's get() throws, the later fields keep
     * whatever they held before.
     */
    @Override
    public void injectMembers(CloudVideoFragment instance) {
        injectPlayer(instance, playerProvider.get());
        injectVideoModel(instance, videoModelProvider.get());
        injectCloudPresenter(instance, cloudPresenterProvider.get());
        injectDeviceInfo(instance, deviceInfoProvider.get());
        injectHelper(instance, helperProvider.get());
        injectConfig(instance, configProvider.get());
        injectUserInfo(instance, userInfoProvider.get());
    }

    public static void injectPlayer(CloudVideoFragment instance, AppParams player) {
        instance.appParams = player;
    }

    public static void injectVideoModel(CloudVideoFragment instance, CloudImageManager videoModel) {
        instance.cloudImageManager = videoModel;
    }

    public static void injectCloudPresenter(CloudVideoFragment instance, CloudRepository cloudPresenter) {
        instance.cloudApi = cloudPresenter;
    }

    /**
     * Unlike most of these methods, the field name here follows the type: the DeviceManager goes
     * into deviceManager.
     */
    public static void injectDeviceInfo(CloudVideoFragment instance, DeviceManager deviceInfo) {
        instance.deviceManager = deviceInfo;
    }

    public static void injectHelper(CloudVideoFragment instance, HttpEngine helper) {
        instance.httpEngine = helper;
    }

    public static void injectConfig(CloudVideoFragment instance, Account config) {
        instance.account = config;
    }

    /**
     * Builds a fresh StatisticHelper on every call, so injecting the same fragment twice replaces
     * its helper instead of reusing the old one.
     */
    public static void injectUserInfo(CloudVideoFragment instance, BuilderProvider userInfo) {
        instance.statisticHelper = new StatisticHelper(userInfo);
    }
}
