/*
 * Stores and reads the rows that link a face id to alert ids. insertRelations binds each
 * relation's id, faceid and alertid into one INSERT OR REPLACE statement. deleteRelationsOf reuses
 * a single shared prepared delete, acquiring it before the call and releasing it after.
 * getAlertIds binds the face id into a pooled query and copies the one alertid column out of the
 * cursor. Each method blocks the calling thread until the database answers.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the alert_facetag table. Each write runs in its own transaction.
 */
public final class AlertFaceTagDao_Impl implements AlertFaceTagDao {
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement once and binds every relation passed to insertRelations
   * in turn.
   */
  private final EntityInsertionAdapter<AlertFaceTagRelation> __insertionAdapterOfAlertFaceTagRelation;

  /**
   * One statement is shared so repeated deletes reuse it; each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRelationsOf;

  public AlertFaceTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlertFaceTagRelation = new EntityInsertionAdapter<AlertFaceTagRelation>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key.
        return "INSERT OR REPLACE INTO `alert_facetag`(`id`,`faceid`,`alertid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlertFaceTagRelation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFaceid());
        // bindString takes no null, so a missing alertid is stored as SQL NULL instead.
        if (value.getAlertid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlertid());
        }
      }
    };
    this.__preparedStmtOfDeleteRelationsOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from alert_facetag where faceid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertRelations(final AlertFaceTagRelation... relations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every relation of the call shares this transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back all rows of the call.
      __insertionAdapterOfAlertFaceTagRelation.insert(relations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRelationsOf(final long faceid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRelationsOf.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, faceid);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction inside finally, so the shared statement is handed back even when
      // the delete throws.
      __preparedStmtOfDeleteRelationsOf.release(_stmt);
    }
  }

  @Override
  public List<String> getAlertIds(final long faceid) {
    // AUTOINCREMENT ids only grow, so ordering by id desc puts the newest link first. Links with
    // ids 3, 7 and 5 come back as 7, 5, 3.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select alertid from alert_facetag where faceid = ? order by id desc", 1);
    _statement.bindLong(1, faceid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // A face with no links gives an empty list, not null; a NULL alertid comes through as a null
      // element.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
