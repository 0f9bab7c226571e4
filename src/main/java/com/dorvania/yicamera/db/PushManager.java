package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Push registration and the push messages received. It is brought up at app start with the
 * application context.
 */
public class PushManager {
    private static volatile PushManager instance;

    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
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
