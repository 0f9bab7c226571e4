package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Data the app keeps only on this phone. It is brought up at app start with the application
 * context.
 */
public class LocalDataManager {
    private static volatile LocalDataManager instance;

    private Context context;

    private LocalDataManager() {
    }

    public static LocalDataManager getInstance() {
        if (instance == null) {
            synchronized (LocalDataManager.class) {
                if (instance == null) {
                    instance = new LocalDataManager();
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
