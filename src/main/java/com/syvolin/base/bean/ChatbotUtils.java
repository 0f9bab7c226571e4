/*
 * Decides from stored preferences whether the chatbot is offered on the current screen, and which
 * page key names that screen. Both checks read a comma-separated feature list, a screen class name
 * and a URL from the PreferenceHelper singleton, so those keys must be saved before the calls; a
 * missing name gives false or an empty string. isChatbotEnabled maps the class name to a feature
 * token and looks it up with containsItem. buildChatbotUrl assembles the page address from caller
 * values.
 */
package com.syvolin.base.bean;

import android.text.TextUtils;

import com.syvolin.base.prefs.PreferenceHelper;

public class ChatbotUtils {
    /**
     * Scans the array in order with an exact, case-sensitive equals; a null array gives false, and
     * an empty array falls through to false.
     */
    public static boolean containsItem(String[] items, String item) {
        if (items == null) {
            return false;
        }
        for (String candidate : items) {
            if (candidate.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChatbotEnabled() {
        String features = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT");
        String className = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_CLASS_NAME");
        // Without a feature list or a screen name nothing can match, so the method stops here
        // before it reads the URL.
        if (TextUtils.isEmpty(features) || TextUtils.isEmpty(className)) {
            return false;
        }
        String url = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_URL");
        // split does not trim, so a stored list like "home, alerts" yields the token " alerts",
        // which will not equal "alerts". Example: "home,alerts" with class name NewAlertFragment
        // yields ["home","alerts"], and the lookup below returns true.
        String[] split = features.split(",");
        if (split == null) {
            return false;
        }
        if (className.equals("MainActivity")) {
            return containsItem(split, "home");
        }
        if (className.equals("DeviceListFragment")) {
            return containsItem(split, "home");
        }
        if (className.equals("NewAlertFragment")) {
            return containsItem(split, "alerts");
        }
        if (className.equals("CloudVideoFragment") || className.equals("CloudVideoActivity")) {
            return containsItem(split, "cloud");
        }
        if (className.equals("UserProfileFragment")) {
            return containsItem(split, "discover");
        }
        // The same class name serves two pages, told apart by the ending of the stored URL; any
        // other ending for this class falls through to the final false.
        if (className.equals("InternationalPurchaseActivity") && url.endsWith("/apph5/#/cloudBuy")) {
            return containsItem(split, "cloudBuy");
        }
        if (className.equals("InternationalPurchaseActivity") && url.endsWith("/apph5/#/serviceList")) {
            return containsItem(split, "cloudService");
        }
        if (className.equals("DeviceSharePreviewActivity")) {
            return containsItem(split, "share");
        }
        if (className.equals("NotificationActivity")) {
            return containsItem(split, "notifications");
        }
        if (className.equals("UserBrushWelcomeActivity")) {
            return containsItem(split, "updateFirmware");
        }
        if (className.equals("AboutActivity")) {
            return containsItem(split, "about");
        }
        if (className.equals("FaqAndFeedbackActivity")) {
            return containsItem(split, "faq&feedback");
        }
        if (className.equals("UserSettingActivity")) {
            return containsItem(split, "settings");
        }
        if (className.equals("MutiPlayerActivity")) {
            return containsItem(split, "mutableLive");
        }
        if (className.equals("ConfigWifiActivity")) {
            return containsItem(split, "connectToWifi");
        }
        if (className.equals("ConnectionForBarcodeActivity")) {
            return containsItem(split, "bindFailure");
        }
        if (className.equals("CameraSettingActivity")) {
            return containsItem(split, "deviceSettings");
        }
        if (className.equals("LoginPlatformInternationalActivity")) {
            return containsItem(split, "login");
        }
        if (className.equals("UserRegisterActivity")) {
            return containsItem(split, "signUp");
        }
        if (className.equals("ResetPasswordActivity")) {
            return containsItem(split, "forgotPassword");
        }
        if (className.equals("PlayerActivity")) {
            return containsItem(split, "live");
        }
        // Class names not listed above turn the chatbot off whatever the feature list holds.
        return false;
    }

    public static String getChatbotPageName() {
        String className = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_CLASS_NAME");
        if (TextUtils.isEmpty(className)) {
            return "";
        }
        String url = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_URL");
        // One chained conditional maps the class name to a "chatbot_"-prefixed key. The cloudBuy
        // case is negated, so its result sits in the last arm: InternationalPurchaseActivity with
        // a URL ending in "/apph5/#/cloudBuy" makes the test false and returns "chatbot_cloudBuy".
        // A name that matches no branch returns the empty string.
        return className.equals("DeviceListFragment") ? "chatbot_home" : className.equals("NewAlertFragment") ? "chatbot_alerts" : className.equals("CloudVideoFragment") ? "chatbot_cloud" : className.equals("UserProfileFragment") ? "chatbot_discover" : (!className.equals("InternationalPurchaseActivity") || !url.endsWith("/apph5/#/cloudBuy")) ? (className.equals("InternationalPurchaseActivity") && url.endsWith("/apph5/#/serviceList")) ? "chatbot_cloudService" : className.equals("DeviceSharePreviewActivity") ? "chatbot_share" : className.equals("NotificationActivity") ? "chatbot_notifications" : className.equals("UserBrushWelcomeActivity") ? "chatbot_updateFirmware" : className.equals("AboutActivity") ? "chatbot_about" : className.equals("FaqAndFeedbackActivity") ? "chatbot_faq&feedback" : className.equals("UserSettingActivity") ? "chatbot_settings" : className.equals("MutiPlayerActivity") ? "chatbot_mutableLive" : className.equals("ConfigWifiActivity") ? "chatbot_connectToWifi" : className.equals("ConnectionForBarcodeActivity") ? "chatbot_bindFailure" : className.equals("CameraSettingActivity") ? "chatbot_deviceSettings" : className.equals("LoginPlatformInternationalActivity") ? "chatbot_login" : className.equals("UserRegisterActivity") ? "chatbot_signUp" : className.equals("ResetPasswordActivity") ? "chatbot_forgotPassword" : className.equals("PlayerActivity") ? "chatbot_live" : "" : "chatbot_cloudBuy";
    }

    // Builds the chatbot page URL for the given user, app version and system version.
    public static String buildChatbotUrl(String userId, String appVersion, String sysVersion) {
        // The three arguments are joined into the query string as given, and the platform
        // parameter is fixed to android.
        return "https://chatbot.example/?usrid=" + userId + "&platform=android&app=yihome&appversion=" + appVersion + "&sysversion=" + sysVersion;
    }
}
