/*
 * Holds the string names passed as analytics events, including the full-screen video click and the
 * settings button click.
 */
package com.syvolin.cloud.analytics;

public class EventNames {
    public static String screenshot = "screenshot";
    public static String download = "download";
    public static String delete = "delete";

    //点击进入全屏
    public static String fullscreenClick = "CloudVideo_fullscreen_click";
    //点击设置按钮
    public static String settingClick = "Cloud_setting_click";
}
