package com.dorvania.yicamera.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syvolin.log.AntsLog;

/**
 * The distribution channel this build was published through, read from the manifest's
 * UMENG_CHANNEL meta-data (the key RegionConfig reads too). getChannel returns null until init
 * has run, and when the manifest names no channel.
 */
public class ChannelHelper {
    private static final String TAG = "ChannelHelper";
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    private static String channel;

    public static void init(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            channel = appInfo.metaData == null ? null : appInfo.metaData.getString(KEY_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            AntsLog.e(TAG, "read channel failed " + e.toString());
        }
    }

    public static String getChannel() {
        return channel;
    }
}
