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

    /** The same as dpToPx, under the warning dialog's name. */
    public static int dip2px(float dp) {
        return dpToPx(dp);
    }
}
