package com.dorvania.yicamera.config;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.prefs.PreferenceHelper;

import org.json.JSONObject;

import java.io.File;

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

    private static final String DOWNLOADED_CLOUD_STORAGE = "DOWNLOADED_CLOUD_STORAGE";
    private static final String DOWNLOADED_AD_ANIMATION = "DOWNLOADED_AD_ANIMATION";

    /**
     * The cloud storage section whose images were last downloaded (SplashDownloadService); an
     * unparsed one when none was.
     */
    public static CloudStorage getCloudStorage() {
        return new CloudStorage(PreferenceHelper.getInstance().getString(DOWNLOADED_CLOUD_STORAGE));
    }

    public static void setCloudStorage(CloudStorage cloudStorage) {
        PreferenceHelper.getInstance().putString(DOWNLOADED_CLOUD_STORAGE, cloudStorage.toString());
    }

    /**
     * The ad animation section whose file was last downloaded; an unparsed one when none was.
     */
    public static AdAnimation getAdAnimation() {
        return new AdAnimation(PreferenceHelper.getInstance().getString(DOWNLOADED_AD_ANIMATION));
    }

    public static void setAdAnimation(AdAnimation adAnimation) {
        PreferenceHelper.getInstance().putString(DOWNLOADED_AD_ANIMATION, adAnimation.toString());
    }

    /**
     * The file of the cloud storage image at index, in the app's files.
     */
    public static String getStoragePath(int index) {
        return new File(new File(BaseApplication.getInstance().getFilesDir(), "cloud_storage"), String.valueOf(index)).getPath();
    }

    /**
     * The file of the ad animation, in the app's files.
     */
    public static String getAdPath() {
        return new File(BaseApplication.getInstance().getFilesDir(), "ad_animation").getPath();
    }

    /** The file of the alert screen's ad picture, in the app's files. */
    public static String getAdsAlertPicPath() {
        return new File(BaseApplication.getInstance().getFilesDir(), "ad_alert_pic").getPath();
    }
}
