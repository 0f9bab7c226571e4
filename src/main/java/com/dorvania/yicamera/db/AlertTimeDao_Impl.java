/*
 * Implements the alert_time DAO over a RoomDatabase: it reads a user's last synced alert time and
 * writes a new one through a single INSERT OR REPLACE statement that is built once and reused.
 */
package com.dorvania.yicamera.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for the alert_time table. Each write runs in its own transaction.
 */
public final class AlertTimeDao_Impl extends AlertTimeDao.Dao {
  private final RoomDatabase __db;

  /**
   * This statement is shared, so each acquire() must be matched by a release() in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetLastAlertTime;

  public AlertTimeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfSetLastAlertTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `alert_time` (`userId`,`lastAlertTime`) VALUES (?,?)";
      }
    };
  }

  @Override
  public long getLastAlertTime(String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT lastAlertTime FROM alert_time WHERE userId = ?", 1);
    _statement.bindString(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // With no row for userId, the result is 0L.
      return _cursor.moveToFirst() ? _cursor.getLong(0) : 0L;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void setLastAlertTime(String userId, long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastAlertTime.acquire();
    _stmt.bindString(1, userId);
    _stmt.bindLong(2, time);
    // If executeInsert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    __db.beginTransaction();
    try {
      _stmt.executeInsert();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetLastAlertTime.release(_stmt);
    }
  }
}
