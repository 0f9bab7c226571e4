package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Syncing of local data with the cloud account. It is brought up at app start with the application
 * context.
 */
public class SyncManager {
    private static volatile SyncManager instance;

    private Context context;

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager();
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
