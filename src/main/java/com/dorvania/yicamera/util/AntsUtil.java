package com.dorvania.yicamera.util;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.R;

import java.util.Locale;

/**
 * Small helpers of the app's screens.
 */
public class AntsUtil {

    private AntsUtil() {
    }

    /**
     * A camera's uid as a label shows it, upper-cased: whole when full, else its last four
     * characters (a camera with no name of its own is labelled "Camera " plus these). An empty uid
     * gives an empty text.
     */
    public static String formatUid(String uid, boolean full) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String shown = full || uid.length() <= 4 ? uid : uid.substring(uid.length() - 4);
        return shown.toUpperCase(Locale.US);
    }

    /**
     * The days a schedule repeats on, for its row: repeat lists week days by index, 1 (Monday) to
     * 7 (Sunday), separated by commas; "" or null (once) gives the once text. Indexes that are not
     * 1 to 7 are skipped.
     */
    public static String getRepeatText(Context context, String repeat) {
        if (TextUtils.isEmpty(repeat)) {
            return context.getString(R.string.system_onlyOnce);
        }
        String[] names = new java.text.DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        StringBuilder text = new StringBuilder();
        for (String day : repeat.split(",")) {
            int index;
            try {
                index = Integer.parseInt(day.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (index < 1 || index > 7) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            // DateFormatSymbols counts from Calendar.SUNDAY (1); Monday is its 2.
            text.append(names[index % 7 + 1]);
        }
        return text.toString();
    }

    /**
     * The camera's model as the firmware check names it: the device list's model, else its config
     * name. The camera's info reply names no model, so cameraInfo adds nothing to it.
     */
    public static String getDeviceModel(com.dorvania.yicamera.bean.DeviceInfo device,
                                        com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp cameraInfo) {
        return TextUtils.isEmpty(device.model) ? device.configName : device.model;
    }

    /** The app's version name. */
    public static String getAppVersion() {
        android.content.Context context = com.syvolin.base.BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The camera's type as the firmware check names it: its model. */
    public static String getDeviceType(com.dorvania.yicamera.bean.DeviceInfo device,
                                       com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
        return device.getModel();
    }

    /** The app's platform as the firmware check names it. */
    public static String getPlatform() {
        return "android";
    }
}
