package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Device status kept between screens. It is brought up at app start with the application context.
 */
public class StatusManager {
    private static volatile StatusManager instance;

    private Context context;

    private StatusManager() {
    }

    public static StatusManager getInstance() {
        if (instance == null) {
            synchronized (StatusManager.class) {
                if (instance == null) {
                    instance = new StatusManager();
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
