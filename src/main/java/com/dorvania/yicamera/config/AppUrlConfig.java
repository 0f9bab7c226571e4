package com.dorvania.yicamera.config;

import android.text.TextUtils;

import com.syvolin.base.prefs.PreferenceHelper;

/**
 * Base URLs of the cloud server: the main one and the Taiwan, Europe and USA ones. CustomUrlActivity
 * can replace each of them; it stores the replacement under a DEBUG_* key and also writes it here.
 * Requests go to the one of RegionConfig's server region (getServerUrl).
 */
public class AppUrlConfig {
    private static final String DEFAULT_BASE_URL = "https://api.example.com/";
    private static final String DEFAULT_TWN_URL = "https://api-tw.example.com/";
    private static final String DEFAULT_EU_URL = "https://api-eu.example.com/";
    private static final String DEFAULT_USA_URL = "https://api-us.example.com/";

    public static String baseUrl = DEFAULT_BASE_URL;
    public static String twnUrl = DEFAULT_TWN_URL;
    public static String euUrl = DEFAULT_EU_URL;
    public static String usaUrl = DEFAULT_USA_URL;

    /**
     * Sets every URL to its stored DEBUG_* override, or to the default when none is stored.
     */
    public static void init() {
        baseUrl = storedOrDefault("DEBUG_BASE_URL", DEFAULT_BASE_URL);
        twnUrl = storedOrDefault("DEBUG_BASE_TWN_URL", DEFAULT_TWN_URL);
        euUrl = storedOrDefault("DEBUG_BASE_EU_URL", DEFAULT_EU_URL);
        usaUrl = storedOrDefault("DEBUG_BASE_USA_URL", DEFAULT_USA_URL);
    }

    /**
     * The base URL of the current server region: usaUrl for "USA", euUrl for "EU", twnUrl for
     * "SEA" (the region the cloud calls "TW") and baseUrl for "CHN" and any other region. It is
     * read again on every call, so a region change or a URL set in CustomUrlActivity applies to
     * the next request.
     */
    public static String getServerUrl() {
        String region = RegionConfig.getServerRegion();
        if ("USA".equals(region)) {
            return usaUrl;
        } else if ("EU".equals(region)) {
            return euUrl;
        } else if ("SEA".equals(region)) {
            return twnUrl;
        }
        return baseUrl;
    }

    /**
     * The full URL of an API path on the current server, for example "/v2/auth/login" on
     * "https://api.example.com/" gives "https://api.example.com/v2/auth/login". Exactly one '/'
     * joins the two, whether the base URL ends with one and the path starts with one or not.
     */
    public static String getUrl(String path) {
        String url = getServerUrl();
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return path.startsWith("/") ? url + path : url + "/" + path;
    }

    /**
     * The cloud recording's introduction video that PremiumCloudActivity plays, on the current
     * server.
     */
    public static String getPremiumCloudVideoPath() {
        return getUrl("/static/premium_cloud.mp4");
    }

    /**
     * An empty stored value counts as none, the same as in CustomUrlActivity.
     */
    private static String storedOrDefault(String key, String defaultUrl) {
        String url = PreferenceHelper.getInstance().getString(key, null);
        return TextUtils.isEmpty(url) ? defaultUrl : url;
    }

    /** The cove service's introduction video (CoveSettingActivity's "learn more"). */
    public static String getLearnMoreUrl() {
        return getUrl("cove/learn-more.mp4");
    }

    /**
     * Reads the server URLs again (init: the stored DEBUG_* overrides or the defaults) after the
     * debug mode changed; debug is not used otherwise.
     */
    public static void refresh(boolean debug) {
        init();
    }

    /** The H5 page where a camera's cloud service is activated (the alert list's "activate"). */
    public static String getActivatePath() {
        return getUrl("h5/cloud/activate.html");
    }
}
