package com.syvolin.cloud.analytics;

import com.syvolin.base.BaseApplication;

/**
 * Settings of the cloud module that depend on which app it runs in. PARAMS is the one instance.
 */
public enum CloudConfig {
    PARAMS;

    private String name = "";
    private String region = "";

    /**
     * Takes the app name from the running application's package, with the same mapping the H5
     * pages get from H5Activity: "kami" for the Kami app, "neutral" for the unbranded builds and
     * "yihome" for every other package. Needs the application to exist.
     */
    public void start() {
        switch (BaseApplication.getInstance().getPackageName()) {
            case "com.yunyi.smartcamera":
            case "com.yunyi.smartcamera.international":
            case "com.yunyi.smartcamera.yuanren":
            case "com.yunyi.smartcamera.yuanren.international":
                name = "neutral";
                break;
            case "com.yitechnology.kamihome":
                name = "kami";
                break;
            default:
                name = "yihome";
                break;
        }
    }

    /**
     * Empty until start() has run.
     */
    public String getName() {
        return name;
    }

    /**
     * The cloud's region for this app; empty, the host's default (CloudFacade's ModuleConfig).
     */
    public String getRegion() {
        return region;
    }

    /**
     * The platform the main app's cloud services are sold under; getName() gives it there.
     */
    public String getDefaultPlatform() {
        return "yihome";
    }

    /**
     * The platform an app on the default platform buys under when the host names it as its own.
     */
    public String getAlternatePlatform() {
        return "yilife";
    }

    /**
     * The platform of every app whose name is not the default platform.
     */
    public String getOtherPlatform() {
        return "kami";
    }

    /*
     * Keys of the cloud web pages in the cloud module's AppParams. The purchase page's value holds
     * a %d that is filled with 1 for a new user and 0 otherwise.
     */

    public String getPurchasePathKey() {
        return "purchase_path";
    }

    public String getNewPurchasePathKey() {
        return "new_purchase_path";
    }

    public String getDevicePathKey() {
        return "device_path";
    }

    public String getPlanPathKey() {
        return "plan_path";
    }

    public String getOrderPathKey() {
        return "order_path";
    }

    public String getOldUserPathKey() {
        return "old_user_path";
    }

    public String getRenewPathKey() {
        return "renew_path";
    }

    public String getHelpPathKey() {
        return "help_path";
    }

    public String getSkuPathKey() {
        return "sku_path";
    }

    /*
     * E911: keys of its web pages in the AppParams that E911Initializer loads from
     * params/e911_params_*.json, and the platform and module code under which E911 is sold on its
     * own (E911Manager opens the E911 purchase page for them, the cloud purchase page otherwise
     * while the account has no cloud service in use).
     */

    public String e911BuyUrlKey() {
        return "e911_buy_url";
    }

    public String renewPath() {
        return "e911_renew_path";
    }

    public String disconnectPath() {
        return "e911_disconnect_path";
    }

    public String faqPath() {
        return "e911_faq_path";
    }

    public String e911Platform() {
        return "e911";
    }

    public String e911Code() {
        return getDefaultPlatform();
    }

    /**
     * Key of the cloud service's tutorial video, which the cloud video screen plays as its intro.
     */
    public String getCloudKey() {
        return "cloud_intro_path";
    }

    /** The one instance, under the name the app's Kotlin-style callers use. */
    public static final CloudConfig INSTANCE = PARAMS;

    /** The platform the app's cloud services are sold under: its name (getName). */
    public String getPlatform() {
        return getName();
    }

    /** The app's id on the cloud platform, which the trial check names: its name (getName). */
    public String getUid() {
        return getName();
    }
}
