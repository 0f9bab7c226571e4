package com.dorvania.yicamera.base;

import android.app.Activity;
import android.view.WindowManager;

import com.syvolin.base.prefs.PreferenceHelper;

/**
 * The video screens' brightness setting: when the user has chosen a brightness for watching
 * ("player_brightness", in percent), a resumed player window uses it.
 */
public class AppUtils {
    private static final String KEY_BRIGHTNESS = "player_brightness";

    public static boolean isEnabled() {
        return PreferenceHelper.getInstance().getBoolean(KEY_BRIGHTNESS + "_set", false);
    }

    public static void applyTo(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = PreferenceHelper.getInstance().getInt(KEY_BRIGHTNESS, 100) / 100f;
        activity.getWindow().setAttributes(params);
    }
}
