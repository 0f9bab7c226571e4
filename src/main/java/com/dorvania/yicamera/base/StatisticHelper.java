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
        INCORRECT_PASSWORD_FORMAT
    }

    /** The screen whose password eye was tapped. */
    public enum PasswordEyeClickEvent {
        PASSWORD_EYE_UPDATE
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
        BIND_SHARE_DEVICE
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

    public static void recordClick(android.content.Context context, ClickEvent event) {
        trackClickEvent(context, event);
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
}
