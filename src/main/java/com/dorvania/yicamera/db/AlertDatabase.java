package com.dorvania.yicamera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvania.yicamera.bean.AlertInfo;

import java.util.List;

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

    private SQLiteDatabase database;

    private synchronized SQLiteDatabase database() {
        if (database == null) {
            database = context.openOrCreateDatabase("alert_read.db", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS alert_read (alert_id TEXT PRIMARY KEY)");
        }
        return database;
    }

    /**
     * Keeps the alerts as read, by alertId.
     */
    public void markRead(List<AlertInfo> alerts) {
        for (AlertInfo alert : alerts) {
            database().execSQL("INSERT OR IGNORE INTO alert_read (alert_id) VALUES (?)", new Object[]{alert.alertId});
        }
    }

    public boolean isRead(String alertId) {
        try (Cursor cursor = database().rawQuery("SELECT 1 FROM alert_read WHERE alert_id = ?", new String[]{alertId})) {
            return cursor.moveToFirst();
        }
    }
}
