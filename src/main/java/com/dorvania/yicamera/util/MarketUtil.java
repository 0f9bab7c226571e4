package com.dorvania.yicamera.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the app's page in an app store (marketPackage: a given store app, "" for any).
 */
public final class MarketUtil {
    private MarketUtil() {
    }

    public static void openAppMarket(Context context, String appPackage, String marketPackage) {
        if (context == null || TextUtils.isEmpty(appPackage)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        if (!TextUtils.isEmpty(marketPackage)) intent.setPackage(marketPackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
