package com.dorvania.yicamera.base;

import android.content.Context;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.UserInfo;
import com.google.gson.Gson;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.log.AntsLog;

/**
 * Holds the signed-in user. The user is kept as JSON under one PreferenceHelper key, so it
 * survives restarts; init reads it back. Until then, and when nothing is stored, getUser returns
 * an empty user, never null.
 */
public class UserManager {
    private static final String TAG = "UserManager";
    private static final String KEY_USER_INFO = "USER_INFO";

    private static volatile UserManager instance;

    private UserInfo user = new UserInfo();

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored user back. A stored value that does not parse is dropped, and the empty
     * user stays.
     */
    public void init(Context context) {
        String json = PreferenceHelper.getInstance().getString(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            UserInfo stored = new Gson().fromJson(json, UserInfo.class);
            if (stored != null) {
                user = stored;
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "stored user unreadable " + e.getMessage());
            PreferenceHelper.getInstance().remove(KEY_USER_INFO);
        }
    }

    /**
     * Runs once, on the start that first chose the country (RegionConfig clears the stored
     * country then). A sign-in kept from before belongs to a server that may no longer be the
     * chosen one, so it is dropped and the user signs in again.
     */
    public void onFirstLaunch(Context context) {
        AntsLog.d(TAG, "first launch, stored user cleared");
        PreferenceHelper.getInstance().remove(KEY_USER_INFO);
        user = new UserInfo();
    }

    public UserInfo getUser() {
        return user;
    }
}
