/*
 * Reads and writes the received invitations in the invitation table through Room's statement
 * helpers. saveAll hands the whole list to an INSERT OR REPLACE adapter inside one transaction.
 * clear deletes every row with a shared prepared statement. getAll maps each cursor row, by column
 * position, to a new InvitationInfoInvitee. Each method first asserts that it is not running
 * inside a suspending transaction.
 */
package com.dorvania.yicamera.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the invitation table. Each write runs in its own transaction.
 */
public final class InvitationDao_Impl extends InvitationDao {
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and binds each entity of a list in turn.
   */
  private final EntityInsertionAdapter<InvitationInfoInvitee> __insertionAdapterOfInvitation;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public InvitationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInvitation = new EntityInsertionAdapter<InvitationInfoInvitee>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `invitation` (`uid`,`code`,`fromUser`,`deviceName`,`status`,`displayState`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InvitationInfoInvitee value) {
        // Indexes are 1-based and follow the column order written in createQuery.
        stmt.bindString(1, value.uid);
        bindText(stmt, 2, value.code);
        bindText(stmt, 3, value.fromUser);
        bindText(stmt, 4, value.deviceName);
        stmt.bindLong(5, value.status);
        stmt.bindLong(6, value.displayState);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM invitation";
      }
    };
  }

  /**
   * A null value is bound as SQL NULL, because bindString does not accept null.
   */
  private static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  @Override
  public List<InvitationInfoInvitee> getAll() {
    // The query has no placeholders, hence 0 arguments, and its column order fixes the indexes
    // read below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT uid, code, fromUser, deviceName, status, displayState FROM invitation", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Presized to the row count, so an empty table gives an empty list rather than null.
      final List<InvitationInfoInvitee> _result = new ArrayList<InvitationInfoInvitee>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InvitationInfoInvitee _item = new InvitationInfoInvitee();
        _item.uid = _cursor.getString(0);
        _item.code = _cursor.getString(1);
        _item.fromUser = _cursor.getString(2);
        _item.deviceName = _cursor.getString(3);
        _item.status = _cursor.getInt(4);
        _item.displayState = _cursor.getInt(5);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void saveAll(final List<InvitationInfoInvitee> invitations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every row goes in under one transaction, so a failure partway through rolls back the whole
      // list.
      __insertionAdapterOfInvitation.insert(invitations);
      // Without this mark, endTransaction rolls the writes back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so later calls can reuse the
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
