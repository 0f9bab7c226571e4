package com.dorvania.yicamera.config;

import org.json.JSONObject;

/**
 * Keeps the links that the remote config hands out, and the last app config that ConfigManager
 * fetched.
 */
public class AdPathHelper {
    private static String priceLink;

    /**
     * Until a config arrives this is the config of an empty reply: every section unparsed, so
     * readers get sections with their defaults, never null.
     */
    private static AppConfig appConfig = new AppConfig(new JSONObject());

    public static void setPriceLink(String link) {
        priceLink = link;
    }

    public static synchronized void setAppConfig(AppConfig config) {
        appConfig = config;
    }

    public static synchronized AppConfig getAppConfig() {
        return appConfig;
    }

    public static UserAgreement getUserAgreement() {
        return getAppConfig().userAgreement;
    }

    public static DeviceState getP2pResolution() {
        return getAppConfig().p2pResolution;
    }
}
