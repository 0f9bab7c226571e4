package com.syvolin.base.bean;

import android.text.TextUtils;

import com.syvolin.base.prefs.PreferenceHelper;

public class ChatbotUtils {
    /**
     * A null array gives false. The array's elements must be non-null, because each one is the
     * receiver of equals.
     */
    public static boolean containsItem(String[] strArr, String str) {
        if (strArr == null) {
            return false;
        }
        for (String str2 : strArr) {
            if (str2.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enabled only when the comma-separated feature list and the current class name are both
     * non-empty, and the list contains the key mapped to that class. Unmapped class names give
     * false.
     */
    public static boolean isChatbotEnabled() {
        String n = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT");
        String n2 = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_CLASS_NAME");
        if (TextUtils.isEmpty(n) || TextUtils.isEmpty(n2)) {
            return false;
        }
        String n3 = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_URL");
        // Items are matched exactly, with no trimming. For example, "home, alerts" splits into
        // "home" and " alerts", so the alerts page would not match.
        String[] split = n.split(",");
        if (split == null) {
            return false;
        }
        // MainActivity and DeviceListFragment both map to the "home" key.
        if (n2.equals("MainActivity")) {
            return containsItem(split, "home");
        }
        if (n2.equals("DeviceListFragment")) {
            return containsItem(split, "home");
        }
        if (n2.equals("NewAlertFragment")) {
            return containsItem(split, "alerts");
        }
        if (n2.equals("CloudVideoFragment") || n2.equals("CloudVideoActivity")) {
            return containsItem(split, "cloud");
        }
        if (n2.equals("UserProfileFragment")) {
            return containsItem(split, "discover");
        }
        // This one class name serves two pages, told apart by the stored URL's suffix. Any other
        // URL gives false.
        if (n2.equals("InternationalPurchaseActivity") && n3.endsWith("/apph5/#/cloudBuy")) {
            return containsItem(split, "cloudBuy");
        }
        if (n2.equals("InternationalPurchaseActivity") && n3.endsWith("/apph5/#/serviceList")) {
            return containsItem(split, "cloudService");
        }
        if (n2.equals("DeviceSharePreviewActivity")) {
            return containsItem(split, "share");
        }
        if (n2.equals("NotificationActivity")) {
            return containsItem(split, "notifications");
        }
        if (n2.equals("UserBrushWelcomeActivity")) {
            return containsItem(split, "updateFirmware");
        }
        if (n2.equals("AboutActivity")) {
            return containsItem(split, "about");
        }
        if (n2.equals("FaqAndFeedbackActivity")) {
            return containsItem(split, "faq&feedback");
        }
        if (n2.equals("UserSettingActivity")) {
            return containsItem(split, "settings");
        }
        if (n2.equals("MutiPlayerActivity")) {
            return containsItem(split, "mutableLive");
        }
        if (n2.equals("ConfigWifiActivity")) {
            return containsItem(split, "connectToWifi");
        }
        if (n2.equals("ConnectionForBarcodeActivity")) {
            return containsItem(split, "bindFailure");
        }
        if (n2.equals("CameraSettingActivity")) {
            return containsItem(split, "deviceSettings");
        }
        if (n2.equals("LoginPlatformInternationalActivity")) {
            return containsItem(split, "login");
        }
        if (n2.equals("UserRegisterActivity")) {
            return containsItem(split, "signUp");
        }
        if (n2.equals("ResetPasswordActivity")) {
            return containsItem(split, "forgotPassword");
        }
        if (n2.equals("PlayerActivity")) {
            return containsItem(split, "live");
        }
        return false;
    }

    public static String getChatbotPageName() {
        // Returns "" when no class name is stored or it has no mapping.
        String n = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_CLASS_NAME");
        if (TextUtils.isEmpty(n)) {
            return "";
        }
        String n2 = PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT_URL");
        // Each page name is "chatbot_" plus the feature key used in isChatbotEnabled. For example,
        // NewAlertFragment maps to "chatbot_alerts".
        String str = n.equals("DeviceListFragment") ? "chatbot_home" : n.equals("NewAlertFragment") ? "chatbot_alerts" : n.equals("CloudVideoFragment") ? "chatbot_cloud" : n.equals("UserProfileFragment") ? "chatbot_discover" : (!n.equals("InternationalPurchaseActivity") || !n2.endsWith("/apph5/#/cloudBuy")) ? (n.equals("InternationalPurchaseActivity") && n2.endsWith("/apph5/#/serviceList")) ? "chatbot_cloudService" : n.equals("DeviceSharePreviewActivity") ? "chatbot_share" : n.equals("NotificationActivity") ? "chatbot_notifications" : n.equals("UserBrushWelcomeActivity") ? "chatbot_updateFirmware" : n.equals("AboutActivity") ? "chatbot_about" : n.equals("FaqAndFeedbackActivity") ? "chatbot_faq&feedback" : n.equals("UserSettingActivity") ? "chatbot_settings" : n.equals("MutiPlayerActivity") ? "chatbot_mutableLive" : n.equals("ConfigWifiActivity") ? "chatbot_connectToWifi" : n.equals("ConnectionForBarcodeActivity") ? "chatbot_bindFailure" : n.equals("CameraSettingActivity") ? "chatbot_deviceSettings" : n.equals("LoginPlatformInternationalActivity") ? "chatbot_login" : n.equals("UserRegisterActivity") ? "chatbot_signUp" : n.equals("ResetPasswordActivity") ? "chatbot_forgotPassword" : n.equals("PlayerActivity") ? "chatbot_live" : "" : "chatbot_cloudBuy";
        return str;
    }

    // Builds the chatbot page URL for the given user, app version and system version.
    public static String buildChatbotUrl(String str, String str2, String str3) {
        return "https://chatbot.example/?usrid=" + str + "&platform=android&app=yihome&appversion=" + str2 + "&sysversion=" + str3;
    }
}
