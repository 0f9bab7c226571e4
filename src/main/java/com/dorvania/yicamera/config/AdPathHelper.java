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

    private static final String KEY_DEBUG_MODE = "AD_DEBUG_MODE";

    /** 1 while the debug (test) servers are chosen, else 0. */
    public static int getDebugMode() {
        return com.syvolin.base.prefs.PreferenceHelper.getInstance().getInt(KEY_DEBUG_MODE, 0);
    }

    public static void setDebugMode(int mode) {
        com.syvolin.base.prefs.PreferenceHelper.getInstance().putInt(KEY_DEBUG_MODE, mode);
    }
}
