/*
 * Hands the modules the objects they share through getters. The private Builder gathers the
 * application, base URL, account, devices and statistics provider, and build runs the constructor.
 * The constructor loads the app params, prepares the server info and starts the HTTP engine, in
 * that order. getServerInfo rewrites the shared server info from the current region and login each
 * time it is called, so a change reaches callers without building a new component.
 */
package com.dorvania.yicamera.base;

import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.BuilderProvider;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.base.bean.YiStatistic;
import com.syvolin.base.component.AppComponent;
import com.syvolin.base.component.AppConfig;
import com.syvolin.base.component.AppParams;
import com.syvolin.base.component.ComponentFactory;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.cloud.analytics.CloudConfig;

/**
 * The app's AppComponent: what the modules (cloud, baby monitor, player, H5 pages) reach of the
 * app, built at start by AntsApplication and held in BaseApplication.appComponent. Its members
 * answer from the app's own objects: the signed-in user (UserManager), the devices
 * (db.DeviceManager), the current server (RegionConfig, AppUrlConfig) and the statistics.
 */
public class AppComponentImpl implements AppComponent {
    private final String baseUrl;
    private final Account account;
    private final DeviceManager deviceManager;
    private final BuilderProvider builderProvider;
    private final ServerInfo serverInfo;
    private final HttpEngine httpEngine;
    private final AppParams appParams;
    private final AppConfig appConfig = new AppConfig();

    /**
     * The sign key and secret are put on the server info's HTTP config before the engine is
     * created and handed that server info, so initBaseHttp already has them.
     */
    private AppComponentImpl(Builder builder) {
        ComponentFactory factory = new ComponentFactory();
        baseUrl = builder.baseUrl;
        account = builder.account;
        deviceManager = builder.deviceManager;
        builderProvider = builder.builderProvider;
        serverInfo = factory.createServerInfo();
        serverInfo.setAppInfo(new ServerInfo.AppInfo(CloudConfig.PARAMS.getName()));
        appParams = factory.createAppParams();
        // The app's key and secret that the modules' clients (BabyHttp) sign each request's
        // headers with.
        appParams.load(builder.application, "params/app_params.json");
        // These keys come from the file loaded just above, so load must run before either get.
        serverInfo.getHttpConfig().setSignKey(appParams.get("app_sign_key"));
        serverInfo.getHttpConfig().setSignSecret(appParams.get("app_sign_secret"));
        httpEngine = factory.createHttpEngine();
        httpEngine.setUser(account.getProfile());
        // Going through getServerInfo rather than the field fills in the current server URL,
        // region and token before the engine is initialised.
        httpEngine.setServerInfo(getServerInfo());
        httpEngine.initBaseHttp();
    }

    public static AppComponent.ComponentBuilder builder() {
        return new Builder();
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The same object on every call, brought up to date with the server of the current region
     * and the signed-in user's signing key.
     */
    @Override
    public ServerInfo getServerInfo() {
        // These are set again on each call rather than once in the constructor, so a change of
        // region or account takes effect at the next call.
        serverInfo.setServer(new ServerInfo.Server(AppUrlConfig.getServerUrl()));
        serverInfo.setServerLocation(location(RegionConfig.getServerRegion()));
        // When signed out, the token is set to null, so no user signing key is attached.
        serverInfo.getHttpConfig().setToken(account.isLoggedIn() ? account.getProfile().getSignKey() : null);
        return serverInfo;
    }

    /**
     * Matching is exact and case-sensitive, and any other value, null included, gives CHINA. For
     * example, "EU" gives EUROPE but "eu" gives CHINA.
     */
    private static ServerInfo.ServerLocation location(String region) {
        if ("USA".equals(region)) {
            return ServerInfo.ServerLocation.USA;
        } else if ("EU".equals(region)) {
            return ServerInfo.ServerLocation.EUROPE;
        } else if ("SEA".equals(region)) {
            return ServerInfo.ServerLocation.SOUTHEAST_ASIA;
        }
        return ServerInfo.ServerLocation.CHINA;
    }

    @Override
    public HttpEngine getHttpEngine() {
        return httpEngine;
    }

    @Override
    public Account getAccount() {
        return account;
    }

    @Override
    public void openH5(H5Activity activity) {
        activity.setUserDataSource(account);
        activity.setDeviceDataSource(deviceManager);
        activity.setHttpEngine(httpEngine);
        // When the builder provider is also a YiStatistic, it serves as the page's statistics;
        // otherwise each call makes a new AppStatistics.
        activity.setYiStatistic(builderProvider instanceof YiStatistic
                ? (YiStatistic) builderProvider : new AppStatistics());
    }

    @Override
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    @Override
    public BuilderProvider getBuilderProvider() {
        return builderProvider;
    }

    @Override
    public AppParams getAppParams() {
        return appParams;
    }

    @Override
    public AppConfig appConfig() {
        return appConfig;
    }

    /**
     * Fields left unset stay null. The constructor calls account.getProfile() at once, so account
     * must be set before build.
     */
    private static class Builder implements AppComponent.ComponentBuilder {
        private BaseApplication application;
        private String baseUrl;
        private Account account;
        private DeviceManager deviceManager;
        private BuilderProvider builderProvider;

        @Override
        public AppComponent.ComponentBuilder application(BaseApplication application) {
            this.application = application;
            return this;
        }

        @Override
        public AppComponent.ComponentBuilder deviceManager(DeviceManager deviceManager) {
            this.deviceManager = deviceManager;
            return this;
        }

        @Override
        public AppComponent.ComponentBuilder account(Account account) {
            this.account = account;
            return this;
        }

        @Override
        public AppComponent.ComponentBuilder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        @Override
        public AppComponent.ComponentBuilder builderProvider(BuilderProvider builder) {
            this.builderProvider = builder;
            return this;
        }

        @Override
        public AppComponent build() {
            // Each build makes a new component, which loads the params file again and creates a
            // new HTTP engine.
            return new AppComponentImpl(this);
        }
    }
}
