package com.dorvania.yicamera.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics, measured by AntsApplication at start-up, and dp conversions based on them.
 * Until then the fields hold the system's metrics.
 */
public class DisplayUtil {
    /**
     * The shorter side of the screen in pixels, whatever the orientation.
     */
    public static int screenWidth;
    /**
     * The longer side of the screen in pixels.
     */
    public static int screenHeight;
    /**
     * The height of the navigation bar in pixels; 0 where there is none.
     */
    public static int navigationBarHeight;
    public static float density;
    public static float scaledDensity;
    public static int densityDpi;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        densityDpi = metrics.densityDpi;
    }

    /**
     * Rounds to the nearest pixel, e.g. 10dp at density 2.75 gives 28.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Text size in pixels, e.g. 10sp at scaled density 3 gives 30.
     */
    public static int spToPx(float sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }

    /** The same as dpToPx, under the name the video screens call. */
    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Measures the screen again from activity's display (for example after it changed).
     */
    public static void initDensity(android.app.Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
        densityDpi = metrics.densityDpi;
    }

    /** Whether the phone is made by HTC, whose screens get the smaller sign-in logo. */
    public static boolean isHtcDevice() {
        return android.os.Build.MANUFACTURER != null && android.os.Build.MANUFACTURER.toLowerCase().contains("htc");
    }

    /** Whether the screen's shorter side is at least 600 dp. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** dpToPx under the player's name for it. */
    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /** Whether the status bar can be laid over the content (Android 5 and later). */
    public static boolean supportsImmersiveStatusBar() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    }

    /** The height of the screen in pixels, in its current orientation. */
    public static int getScreenHeight(android.content.Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The height of the status bar in pixels; 0 where the system gives none. */
    public static int getStatusBarHeight(android.content.Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
