package com.syvolin.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvolin.base.BaseApplication;

/**
 * The app's key-value settings, kept in one SharedPreferences file of the application.
 */
public class PreferenceHelper {
    private static final String FILE = "preference_helper";
    private static final String KEY_VERSION = "PREFERENCE_VERSION";
    private static volatile PreferenceHelper instance;

    private PreferenceHelper() {
    }

    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    public static PreferenceHelper getDefault() {
        return getInstance();
    }

    public static void setVersion(Context context, int version) {
        getInstance().putInt(KEY_VERSION, version);
    }

    /** The application's file; Android keeps one instance of it per process. */
    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /** Stores a String, Integer, Long or Boolean under its own type; other values as text. */
    public void put(String key, Object value) {
        if (value instanceof Boolean) {
            putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            putLong(key, (Long) value);
        } else {
            putString(key, String.valueOf(value));
        }
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
