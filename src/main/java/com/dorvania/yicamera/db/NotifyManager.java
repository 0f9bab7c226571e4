package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * The app's notifications. It is brought up at app start with the application context that the
 * notification service is reached through.
 */
public class NotifyManager {
    private static volatile NotifyManager instance;

    private Context context;

    private NotifyManager() {
    }

    public static NotifyManager getInstance() {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager();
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
