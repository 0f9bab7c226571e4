package com.dorvania.yicamera.db;

import com.dorvania.yicamera.room.AppDataBase;
import com.syvolin.base.BaseApplication;

/**
 * The time (seconds) of the newest alert synced for each user, in the app database's alert_time
 * table; the main screen's alert sync starts after it.
 */
public class AlertTimeDao {
    private static final AlertTimeDao INSTANCE = new AlertTimeDao();

    public static AlertTimeDao getInstance() {
        return INSTANCE;
    }

    public Dao getDao() {
        return AppDataBase.getOrCreate(BaseApplication.getInstance()).getAlertTimeDao();
    }

    /**
     * Room DAO for the alert_time table, implemented by AlertTimeDao_Impl.
     */
    public abstract static class Dao {
        /** 0 when none is kept for userId. */
        public abstract long getLastAlertTime(String userId);

        /** Replaces the time kept for userId. */
        public abstract void setLastAlertTime(String userId, long time);
    }
}
