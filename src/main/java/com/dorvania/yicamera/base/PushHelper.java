package com.dorvania.yicamera.base;

import android.text.TextUtils;

import com.dorvania.yicamera.bean.AlertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The alerts the last push brought and the device a push message is waiting to open
 * (pendingDid, set by the push receiver, handled once by the device list).
 */
public final class PushHelper {
    /** The device id of the last push message not handled yet, "" when none. */
    public static String pendingDid = "";
    /** The devices whose push was handled; the device list marks them. */
    public static final List<String> handledDids = new ArrayList<>();
    private static final List<AlertInfo> CACHED = new ArrayList<>();

    private PushHelper() {
    }

    public static synchronized void cacheAlerts(List<AlertInfo> alerts) {
        CACHED.clear();
        CACHED.addAll(alerts);
    }

    public static synchronized List<AlertInfo> getCachedAlerts() {
        return new ArrayList<>(CACHED);
    }

    /** A pending device is the one the last push named, not handled yet. */
    public static boolean isPendingDid(String did) {
        return !TextUtils.isEmpty(did) && did.equals(pendingDid) && !handledDids.contains(did);
    }

    public static void handlePendingDid(String did) {
        if (!handledDids.contains(did)) handledDids.add(did);
    }
}
