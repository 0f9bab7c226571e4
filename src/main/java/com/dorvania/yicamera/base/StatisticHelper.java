package com.dorvania.yicamera.base;

/**
 * Usage statistics of the app. setChannel records the distribution channel its events are
 * tagged with.
 */
public class StatisticHelper {
    private static String channel = "";

    public static void setChannel(String channel) {
        StatisticHelper.channel = channel;
    }
}
