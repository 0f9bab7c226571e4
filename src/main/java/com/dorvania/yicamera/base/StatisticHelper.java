package com.dorvania.yicamera.base;

import com.syvolin.log.AntsLog;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * Usage statistics of the app. setChannel records the distribution channel its events are
 * tagged with.
 */
public class StatisticHelper {
    private static String channel = "";

    public static void setChannel(String channel) {
        StatisticHelper.channel = channel;
    }

    /*
     * Network events. No statistics service is linked into the app, so each event is recorded in
     * the log under the tag "Statistic", with the channel.
     */

    /**
     * A request to apiPath with method that got an HTTP status other than 200; detail names the
     * status and its message.
     */
    public static void reportHttpError(String apiPath, String method, String detail) {
        record("http_error " + method + " " + apiPath + " " + detail);
    }

    /**
     * The DNS server server resolved host to ips, a ';'-separated list.
     */
    public static void reportDnsResolved(String host, String server, String ips) {
        record("dns_resolved " + host + " by " + server + ": " + ips);
    }

    /**
     * Resolving host through source (the system resolver or a DNS server) failed with message.
     */
    public static void reportDnsError(String host, String source, String message) {
        record("dns_error " + host + " by " + source + ": " + message);
    }

    public static void reportSystemDnsFailed(String host) {
        record("dns_system_failed " + host);
    }

    /**
     * The final outcome of resolving host through source; addresses is null when nothing
     * resolved it.
     */
    public static void reportDnsResult(String host, String source, List<InetAddress> addresses) {
        record("dns_result " + host + " by " + source + ": " + addresses);
    }

    /**
     * A usage event of the app or a module, with its parameters.
     */
    public static void reportEvent(String name, Map<String, String> params) {
        record("event " + name + " " + params);
    }

    /**
     * The help card of an empty device list (the hub list's) was tapped.
     */
    public static void onPlayHelpClicked(android.content.Context context) {
        record("play_help_click");
    }

    /**
     * A store item (id, name) was opened at url.
     */
    public static void recordStoreClick(android.content.Context context, String id, String url, String name) {
        record("store_click " + id + " " + name + " " + url);
    }

    /**
     * An alert video could not be downloaded; status is the HTTP status the server gave.
     */
    public static void reportAlertVideoDownloadError(android.content.Context context, String status) {
        record("alert_video_download_error " + status);
    }

    /**
     * A service product was chosen for purchase: "subtype_serviceTime_allDay".
     */
    public static void recordPurchase(android.content.Context context, String purchaseInfo) {
        record("purchase " + purchaseInfo);
    }

    /**
     * A usage event of a screen, with its parameters.
     */
    public static void onEvent(android.content.Context context, String name, Map<String, String> params) {
        reportEvent(name, params);
    }

    /**
     * A settings switch (name) was set on or off.
     */
    public static void reportSwitch(android.content.Context context, String name, boolean on) {
        record("switch " + name + " " + (on ? "on" : "off"));
    }

    /**
     * The same as reportSwitch, under the name the baby-camera screens call.
     */
    public static void reportBooleanEvent(android.content.Context context, String name, boolean on) {
        reportSwitch(context, name, on);
    }

    /**
     * Motion alerts of a camera of model were switched on or off.
     */
    public static void reportMotionAlert(android.content.Context context, String model, boolean on) {
        record("motion_alert " + model + " " + (on ? "on" : "off"));
    }

    /**
     * A usage event of a screen.
     */
    public static void onEvent(android.content.Context context, String event) {
        record("event " + event);
    }

    /** A step of the sign-in flow outside China. */
    public enum InternationalLoginEvent {
        INCORRECT_PASSWORD_FORMAT, REGISTER, FORGOT_PASSWORD
    }

    /** The screen whose password eye was tapped. */
    public enum PasswordEyeClickEvent {
        PASSWORD_EYE_UPDATE, PASSWORD_EYE_LOGIN
    }

    public static void trackInternationalLoginEvent(android.content.Context context, InternationalLoginEvent event) {
        record("international_login " + event);
    }

    public static void trackPasswordEyeClickEvent(android.content.Context context, PasswordEyeClickEvent event) {
        record("password_eye " + event);
    }

    /**
     * How long (ms) a screen (a YiEvent name) was shown.
     */
    public static void onPageDuration(android.content.Context context, String name, long duration) {
        record("page " + name + " " + duration);
    }

    private static void record(String event) {
        AntsLog.i("Statistic", event + " [" + channel + "]");
    }

    /** The clicks that trackClickEvent counts. */
    public enum ClickEvent {
        ALERT_CLICK_CALENDAR,
        OFFLINE_DELETE, CAMERA_LIST_SETTING, CAMERA_LIST_CLOUD,
        DISCOVER_CLOUD_MANAGE_CLICK, DISCOVER_SMART_SERVICE_CLICK, DISCOVER_MESSAGE_CLICK,
        DISCOVER_SHARE_MANAGEMENT_CLICK, DISCOVER_ALBUM_CLICK, DISCOVER_STORE_CLICK,
        DISCOVER_CLOUD_PURCHASE_CLICK, DISCOVER_FACE_CLICK, PROFILE_ORDER_MANAGEMENT_CLICK,
        PAGE_HOME, PRINT_SCREEN, RECORD, WATCH_ALERT_VIDEO, ALERT_AD_BAR,
        BIND_SHARE_DEVICE, CAMERA_SETTING_SHARE
    }

    public static void trackClickEvent(android.content.Context context, ClickEvent event) {
        reportEvent("click", java.util.Collections.singletonMap("event", event.name()));
    }

    /** A day picked on the alert calendar, as days back from today (8: more than a week). */
    public static void trackAlertCalendarDays(android.content.Context context, int days) {
        reportEvent("alert_calendar_days", java.util.Collections.singletonMap("days", String.valueOf(days)));
    }

    public static void reportMarkRead(android.content.Context context, int count) {
        reportEvent("alert_mark_read", java.util.Collections.singletonMap("count", String.valueOf(count)));
    }

    /** Whether a tapped camera card of the device list was online. */
    public enum DeviceCardState {
        ONLINE, OFFLINE
    }

    public static void trackDeviceCardState(android.content.Context context, DeviceCardState state) {
        onEvent(context, "device_card_" + state.name().toLowerCase(java.util.Locale.US));
    }

    public static void onHelpVideoClick(android.content.Context context) {
        onEvent(context, "help_video_click");
    }

    /** A screen shown (name: a YiEvent page name). */
    public static void logPageEvent(android.content.Context context, String name) {
        record("page_view " + name);
    }

    public static void logEvent(android.content.Context context, String name, Map<String, String> params) {
        reportEvent(name, params);
    }
    /** The main screen's tabs, as the tab statistics name them. */
    public enum MainTabClickEvent {
        CAMERA_LIST_FRAGMENT, ALERT_FRAGMENT, CLOUD_FRAGMENT, USER_FRAGMENT, MALL_FRAGMENT, DISCOVER_CLICK
    }

    /** How the alert list was entered. */
    public enum EntryAlertEvent {
        FROM_PUSH, FROM_PLAYER_ACTIVITY
    }

    /** How the panorama album was entered. */
    public enum EntryPanoramaEvent {
        FROM_PUSH, FROM_PLAYER_ACTIVITY
    }

    public static void onMainTabClick(android.content.Context context, MainTabClickEvent tab) {
        record("main_tab " + tab);
    }

    /** How long (ms) a main tab was shown. */
    public static void onMainTabDuration(android.content.Context context, MainTabClickEvent tab, long duration) {
        record("main_tab_duration " + tab + " " + duration);
    }

    // The live-view screen's (PlayerActivity, CameraPlayerFragment) events.
    public enum CallMode {
        TALKBACK, PHONE
    }

    public enum CameraViewEvent {
        SUCCESS, ERROR_NOTCONNECT, BAD_CLOSEWINDOE
    }

    public enum PlayerTabClickEvent {
        CONTROL_TAB, PRESET_TAB, MESSAGE_TAB, CLOUD_TAB, TIMELAPSED_TAB, BABY_TAB
    }

    public static void onPlayerTabClick(android.content.Context context, PlayerTabClickEvent event) {
        record("player_tab " + event);
    }

    public static void onEntryAlertEvent(android.content.Context context, EntryAlertEvent event) {
        record("entry_alert " + event);
    }

    public static void onEntryPanoramaEvent(android.content.Context context, EntryPanoramaEvent event) {
        record("entry_panorama " + event);
    }

    /** A usage event with its parameters; realtime asks for it to be sent at once. */
    public static void onCustomEvent(android.content.Context context, boolean realtime, String name, Map<String, String> params) {
        reportEvent(name, params);
    }

    /** A push notification was opened, with its source and event type. */
    public static void reportPushClick(android.content.Context context, Map<String, String> params) {
        reportEvent("push_click", params);
    }

    public static void trackInternationalLogin(android.content.Context context, InternationalLoginEvent event) {
        trackInternationalLoginEvent(context, event);
    }

    public static void onCallModeEvent(android.content.Context context, CallMode mode) {
        record("call_mode " + mode);
    }

    public static void reportCallMode(android.content.Context context, CallMode mode) {
        onCallModeEvent(context, mode);
    }

    public static void onCameraViewEvent(android.content.Context context, CameraViewEvent event, String model, String cameraType, String uid) {
        record("camera_view " + event + " " + model + " " + cameraType + " " + uid);
    }

    public static void reportCameraViewEvent(android.content.Context context, CameraViewEvent event, String model, String cameraType, String uid) {
        onCameraViewEvent(context, event, model, cameraType, uid);
    }

    public static void reportCameraView(android.content.Context context, CameraViewEvent event, String model, String cameraType, String uid) {
        onCameraViewEvent(context, event, model, cameraType, uid);
    }

    public static void onEntryPanorama(android.content.Context context, EntryPanoramaEvent event) {
        record("panorama " + event);
    }

    public static void onGoLive(android.content.Context context, boolean fullScreen) {
        record("go_live " + fullScreen);
    }

    public static void onHardDecodeError(android.content.Context context, String model, String error) {
        record("hard_decode_error " + model + " " + error);
    }

    public static void onResolutionChanged(android.content.Context context, int from, int to) {
        record("resolution " + from + " " + to);
    }

    public static void reportFullScreen(android.content.Context context) {
        record("full_screen");
    }

    public static void reportOrientationChange(android.content.Context context, boolean landscape) {
        record("orientation " + (landscape ? "landscape" : "portrait"));
    }

    public static void reportSdCardState(android.content.Context context, int state, int total) {
        record("sd_card " + state + " " + total);
    }

    public static void reportSeekBarScale(android.content.Context context, int scale) {
        record("seek_bar_scale " + scale);
    }

    public static void reportSensorScrollDuration(android.content.Context context, int duration) {
        record("sensor_scroll " + duration);
    }

    public static void reportSuspendWindowClick(android.content.Context context) {
        record("suspend_window");
    }

    public static void reportTalkDuration(android.content.Context context, long duration) {
        record("talk " + duration);
    }

    public static void reportConnectTime(android.content.Context context, long time, String model, String cameraType) {
        record("connect_time " + time + " " + model + " " + cameraType);
    }

    public static void reportConnectError(android.content.Context context, String model, String cameraType, String code, String uid) {
        record("connect_error " + model + " " + cameraType + " " + code + " " + uid);
    }

    public static void reportPasswordError(android.content.Context context, String model, String progress, String code) {
        record("password_error " + model + " " + progress + " " + code);
    }

    public static void reportLiveDuration(android.content.Context context, String model, long duration) {
        record("live_duration " + model + " " + duration);
    }

    /** How an alert video download ended: first time, or a success after a failure. */
    public enum DownloadAlertVideoEvent {
        SUCCESS, FAILURE, SUCCESS_AFTER_FAILURE
    }

    public static void onDownloadAlertVideoEvent(android.content.Context context, DownloadAlertVideoEvent event) {
        reportEvent("alert_video_download", java.util.Collections.singletonMap("result", event.name()));
    }

    /** An alert video opened from the message list loaded, or not. */
    public static void onAlertVideoLoaded(android.content.Context context, boolean loaded) {
        reportEvent("alert_video_loaded", java.util.Collections.singletonMap("loaded", String.valueOf(loaded)));
    }

    /** A message was tapped: one that plays from the camera or cloud (true) or a downloaded clip. */
    public static void onMessageClick(android.content.Context context, boolean live) {
        reportEvent("message_click", java.util.Collections.singletonMap("live", String.valueOf(live)));
    }

    public static void reportSelectedCount(android.content.Context context, int count) {
        reportEvent("alert_selected", java.util.Collections.singletonMap("count", String.valueOf(count)));
    }

    public static void trackAlertDelete(android.content.Context context) {
        record("alert_delete");
    }

    /** An event (an H5 page's, or a screen's) with one label. */
    public static void reportEventWithLabel(android.content.Context context, String event, String label) {
        reportEvent(event, java.util.Collections.singletonMap("label", label));
    }

    /** A usage event of a screen with its parameters, once (true) or every time, for a device uid. */
    public static void onEvent(android.content.Context context, boolean once, String name, Map<String, String> params, String uid) {
        reportEvent(name + " " + uid, params);
    }

    /* The pairing screens' events. */

    /** The outcome of polling a bind key, as the pairing result screen reports it. */
    public enum CheckBindKeyEventV2 {
        SUCCESS, WIFI_WRONG, CLOSE_WINDOW, FAILED_LOCAL_TIMEOUT, FAILED_SERVER_BINDKEY_TIMEOUT,
        FAILED_SERVER_BINDKEY_NOTFOUND, FAILED_SERVER_ERROR, FAILED_SERVER_OTHER
    }

    /** The outcome of a binding by barcode. */
    public enum BarcodeBindEvent {
        SUCCESS, FAIL_CHECK_BINDKEY
    }

    public static void trackEvent(android.content.Context context, String event) {
        record("event " + event);
    }

    public static void trackEventValue(android.content.Context context, String event, String value) {
        reportEvent(event, java.util.Collections.singletonMap("value", value));
    }

    public static void trackPageDuration(android.content.Context context, String name, long duration) {
        onPageDuration(context, name, duration);
    }

    public static void onEventDuration(android.content.Context context, String name, long duration) {
        onPageDuration(context, name, duration);
    }

    public static void onEventWithParams(android.content.Context context, String name, Map<String, String> params) {
        reportEvent(name, params);
    }

    public static void recordPageView(android.content.Context context, String page) {
        record("page_view " + page);
    }

    public static void recordCheckBindKeyEvent(android.content.Context context, CheckBindKeyEventV2 event) {
        record("check_bind_key " + event);
    }

    public static void recordBarcodeEvent(android.content.Context context, BarcodeBindEvent event) {
        record("barcode_bind " + event);
    }

    public static void recordBindDuration(android.content.Context context, long duration) {
        record("bind_duration " + duration);
    }

    public static void recordBindResult(android.content.Context context, String name, long duration, Map<String, String> params) {
        reportEvent(name + " " + duration, params);
    }

    public static void recordBindFailure(android.content.Context context, String errorCode, String account, String bindKey,
                                         String response, String statusCode) {
        record("bind_failure " + errorCode + " " + bindKey + " " + response + " " + statusCode);
    }

    public static void recordWifiDetails(android.content.Context context, String ssid, String passwordLength, String specialChars,
                                         String rssi, String bssid, String channel, String security, String networkType) {
        record("wifi " + passwordLength + " " + rssi + " " + channel + " " + security + " " + networkType);
    }

    /** A usage event with its parameters (the warning dialog's buttons). */
    public static void trackEvent(android.content.Context context, String name, Map<String, String> params) {
        reportEvent(name, params);
    }

    /** A usage event of a screen with one value (the settings page's entries). */
    public static void logEvent(android.content.Context context, String name, String value) {
        reportEvent(name, java.util.Collections.singletonMap("value", value));
    }

    /** A settings switch's result (the settings page's names). */
    public static void logSwitchEvent(android.content.Context context, String name, boolean on) {
        reportSwitch(context, name, on);
    }

    public static void recordSwitchEvent(android.content.Context context, String name, boolean on) {
        reportSwitch(context, name, on);
    }

    /** A camera of model was removed (fromOfflineDialog: from the offline camera's dialog). */
    public static void logCameraDelete(android.content.Context context, String model, boolean fromOfflineDialog) {
        record("camera_delete " + model + (fromOfflineDialog ? " offline_dialog" : ""));
    }

    /** A camera setting's chosen value (name: the setting). */
    public static void recordEvent(android.content.Context context, String name, int value) {
        record("setting " + name + " " + value);
    }

    public static void recordResolution(android.content.Context context, int value) {
        recordEvent(context, "ResolutionSettingResult", value);
    }

    public static void recordLight(android.content.Context context, boolean on) {
        reportSwitch(context, "LightSettingResult", on);
    }

    public static void recordReverse(android.content.Context context, boolean on) {
        reportSwitch(context, "ReverseSettingResult", on);
    }

    public static void recordNightVision(android.content.Context context, boolean on) {
        reportSwitch(context, "NightVisionSettingResult", on);
    }

    public static void recordTalkMode(android.content.Context context, boolean conversation) {
        reportSwitch(context, "TalkModeSettingResult", conversation);
    }

    public static void recordMicVolume(android.content.Context context, String model, boolean on) {
        record("mic_volume " + model + " " + (on ? "on" : "off"));
    }
}
