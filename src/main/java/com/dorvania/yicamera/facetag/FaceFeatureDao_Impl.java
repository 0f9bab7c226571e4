/*
 * Stores, deletes and reads feature samples of tagged faces. insertFeatures binds the six columns
 * of each FaceFeature in table order, passing featureid 0 to let SQLite assign a key and turning
 * null strings into SQL NULL. deleteFeaturesOf runs one shared prepared delete by faceid.
 * getFeatures selects every column for a uid and rebuilds one FaceFeature per row, finding each
 * column by name so the table's column order does not matter.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the facefeature table. Each write runs in its own transaction.
 */
public final class FaceFeatureDao_Impl implements FaceFeatureDao {
  /**
   * The database that every statement here runs against and every transaction opens on.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaceFeature> __insertionAdapterOfFaceFeature;

  /**
   * Shared so repeated deletes reuse one statement; acquire and release must stay paired.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFeaturesOf;

  public FaceFeatureDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceFeature = new EntityInsertionAdapter<FaceFeature>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a featureid of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key.
        return "INSERT OR REPLACE INTO `facefeature`(`featureid`,`uid`,`faceid`,`faceFeatureMd5`,`faceFeatureName`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceFeature value) {
        // With the nullif in the query, featureid 0 makes a new row. A nonzero featureid replaces
        // the row that already has that key.
        stmt.bindLong(1, value.getFeatureid());
        if (value.getUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUid());
        }
        // faceid is a primitive long, so it is always bound; a sample never given a face is stored
        // with 0.
        stmt.bindLong(3, value.getFaceid());
        if (value.getFaceFeatureMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFaceFeatureMd5());
        }
        if (value.getFaceFeatureName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFaceFeatureName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
      }
    };
    this.__preparedStmtOfDeleteFeaturesOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from facefeature where faceid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFeatures(final FaceFeature... features) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All features of the call are inserted in this one transaction. A failure part way rolls
      // back the ones already written.
      __insertionAdapterOfFaceFeature.insert(features);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFeaturesOf(final long faceid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFeaturesOf.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, faceid);
    __db.beginTransaction();
    try {
      // Removes every sample whose faceid matches; a face with no samples deletes nothing and does
      // not fail.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Comes after endTransaction inside finally, so the statement is handed back even when the
      // delete throws.
      __preparedStmtOfDeleteFeaturesOf.release(_stmt);
    }
  }

  @Override
  public List<FaceFeature> getFeatures(final String uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from facefeature where uid = ?", 1);
    // A null uid is bound as NULL. In SQL, uid = NULL is never true, so such a call returns an
    // empty list, not the samples lacking a uid.
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Finds each column by name and throws at once if the select * result lacks one, rather than
      // reading a wrong index.
      final int _cursorIndexOfFeatureid = CursorUtil.getColumnIndexOrThrow(_cursor, "featureid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfFaceid = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
      final int _cursorIndexOfFaceFeatureMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureMd5");
      final int _cursorIndexOfFaceFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // Sized from the row count so the list never grows; no matching rows give an empty list.
      final List<FaceFeature> _result = new ArrayList<FaceFeature>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FaceFeature _item;
        _item = new FaceFeature();
        final long _tmpFeatureid;
        _tmpFeatureid = _cursor.getLong(_cursorIndexOfFeatureid);
        _item.setFeatureid(_tmpFeatureid);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final long _tmpFaceid;
        _tmpFaceid = _cursor.getLong(_cursorIndexOfFaceid);
        _item.setFaceid(_tmpFaceid);
        final String _tmpFaceFeatureMd5;
        _tmpFaceFeatureMd5 = _cursor.getString(_cursorIndexOfFaceFeatureMd5);
        _item.setFaceFeatureMd5(_tmpFaceFeatureMd5);
        final String _tmpFaceFeatureName;
        _tmpFaceFeatureName = _cursor.getString(_cursorIndexOfFaceFeatureName);
        _item.setFaceFeatureName(_tmpFaceFeatureName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, both inside finally, so the pooled query returns even
      // when building a row throws.
      _statement.release();
    }
  }
}
