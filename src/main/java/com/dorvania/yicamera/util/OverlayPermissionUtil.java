package com.dorvania.yicamera.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Whether the app may draw the floating player window over other apps.
 */
public class OverlayPermissionUtil {
    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }
}
