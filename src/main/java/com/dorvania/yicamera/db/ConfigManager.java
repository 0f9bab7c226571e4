package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * The app configuration kept on this phone. It is brought up at app start with the application
 * context.
 */
public class ConfigManager {
    private static volatile ConfigManager instance;

    private Context context;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from AntsApplication.onCreate. The application context is kept, never the one
     * passed in, so no activity is held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
