package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * The Cove monitoring service of the user's cameras. It is brought up at app start with the
 * application context.
 */
public class CoveManager {
    private static volatile CoveManager instance;

    private Context context;

    private CoveManager() {
    }

    public static CoveManager getInstance() {
        if (instance == null) {
            synchronized (CoveManager.class) {
                if (instance == null) {
                    instance = new CoveManager();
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
