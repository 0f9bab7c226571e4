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
        CAMERA_SETTING_SHARE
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

    /** A usage event with its parameters (the warning dialog's buttons). */
    public static void trackEvent(android.content.Context context, String name, Map<String, String> params) {
        reportEvent(name, params);
    }

    /** A usage event of a screen with one value (the settings page's entries). */
    public static void logEvent(android.content.Context context, String name, String value) {
        reportEvent(name, java.util.Collections.singletonMap("value", value));
    }

    public static void logClickEvent(android.content.Context context, ClickEvent event) {
        trackClickEvent(context, event);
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
