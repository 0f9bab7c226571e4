package com.dorvania.yicamera.base;

import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.cloud.newCloud.util.ResultCallback;

/**
 * The tone that alert notifications play: "" follows the phone's notification sound, any other
 * name is the app's own tone. Kept on the phone for the signed-in user.
 */
public class MessageToneHelper {
    private static final String KEY_WARNING_TONE = "MESSAGE_WARNING_TONE";

    private static String key() {
        return KEY_WARNING_TONE + "_" + UserManager.getInstance().getUserId();
    }

    /** Answers the tone chosen last ("" when none was). */
    public static void getWarningTone(ResultCallback<String> callback) {
        callback.onSuccess(PreferenceHelper.getInstance().getString(key(), ""));
    }

    /** Keeps name as the tone when enabled; a disabled tone follows the phone's sound. */
    public static void setWarningTone(boolean enabled, String name) {
        PreferenceHelper.getInstance().putString(key(), enabled ? name : "");
    }
}
