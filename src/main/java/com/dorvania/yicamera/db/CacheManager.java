package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * The app's cached data on this phone. It is brought up at app start with the application context,
 * which gives its cache folder.
 */
public class CacheManager {
    private static volatile CacheManager instance;

    private Context context;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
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
