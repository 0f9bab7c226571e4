package com.dorvania.yicamera.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syvolin.base.prefs.PreferenceHelper;

import java.util.UUID;

/**
 * The id of this installation, which the push binding names the phone by. It is made once and
 * kept in the preferences.
 */
public class AppIdentity {
    private static final String KEY = "APP_UNIQUE_ID";
    private static String uniqueId;

    public static synchronized void init(Activity activity, Context context) {
        uniqueId = PreferenceHelper.getInstance().getString(KEY);
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            PreferenceHelper.getInstance().putString(KEY, uniqueId);
        }
    }

    public static synchronized String getUniqueId() {
        return uniqueId;
    }
}
