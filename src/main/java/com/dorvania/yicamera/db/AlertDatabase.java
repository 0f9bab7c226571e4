package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Local store of the alert list shown on the message screens. It is brought up at app start with the
 * application context that its database needs.
 */
public class AlertDatabase {
    private static volatile AlertDatabase instance;

    private Context context;

    private AlertDatabase() {
    }

    public static AlertDatabase getInstance() {
        if (instance == null) {
            synchronized (AlertDatabase.class) {
                if (instance == null) {
                    instance = new AlertDatabase();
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
