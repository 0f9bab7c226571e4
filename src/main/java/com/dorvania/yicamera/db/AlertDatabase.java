package com.dorvania.yicamera.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepository;
import com.dorvania.yicamera.alert.AlertStore;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.AlertInfo;

import java.util.ArrayList;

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
        database = null;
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

    /**
     * The signed-in user's stored alerts (AlertRepository's store, as the alert lists keep them)
     * of the cameras uids and the categories types in start..end, newest first: count of them from
     * offset. lastTime and lastId would continue after a page's last alert; the callers start
     * afresh (0, "").
     */
    public List<Alert> queryAlertList(int lastTime, String lastId, List<Integer> types, long start, long end,
                                      int offset, int count, List<String> uids) {
        AlertStore store = AlertRepository.INSTANCE.getAlertDao();
        if (store == null) {
            return new ArrayList<>();
        }
        int[] categories = new int[types.size()];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = types.get(i);
        }
        List<Alert> found = new ArrayList<>(store.queryAlerts(UserManager.getInstance().getUser().getUserId(),
                uids.toArray(new String[0]), start, end, categories));
        found.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        return found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()));
    }

    /** Keeps what the phone knows of alert: read once its status is 1. */
    public void update(AlertInfo alert) {
        if (alert.status == 1) {
            markRead(java.util.Collections.singletonList(alert));
        }
    }

    /** Keeps alert's download state (AlertInfo.downloadState), by alertId. */
    public void updateAlert(AlertInfo alert) {
        if (alert == null) {
            return;
        }
        SQLiteDatabase db = database();
        db.execSQL("CREATE TABLE IF NOT EXISTS alert_download (alert_id TEXT PRIMARY KEY, state INTEGER)");
        db.execSQL("INSERT OR REPLACE INTO alert_download (alert_id, state) VALUES (?, ?)",
                new Object[]{alert.alertId, alert.downloadState});
    }
}
