package com.dorvania.yicamera.db;

import android.content.Context;

/**
 * Access to the alerts kept on this phone. It is brought up at app start with the application
 * context, before any alert is read.
 */
public class AlertDao {
    private static volatile AlertDao instance;

    private Context context;

    private AlertDao() {
    }

    public static AlertDao getInstance() {
        if (instance == null) {
            synchronized (AlertDao.class) {
                if (instance == null) {
                    instance = new AlertDao();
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
