/*
 * Stores, deletes and reads face tags keyed by faceid. insertFaceTags binds all nine FaceTag
 * fields in column order with INSERT OR REPLACE, so a tag whose faceid is already stored
 * overwrites that row. deleteFaceTags binds only the faceid of each tag and deletes by it.
 * getFaceTags selects the rows of one uid and rebuilds a FaceTag per row, reading each column by
 * name. Unlike the feature and relation tables, the key here is written exactly as given, never
 * assigned by SQLite.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the facetag table. Each write runs in its own transaction.
 */
public final class FaceTagDao_Impl implements FaceTagDao {
  /**
   * The database that every statement here runs against and every transaction opens on.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FaceTag> __insertionAdapterOfFaceTag;

  private final EntityDeletionOrUpdateAdapter<FaceTag> __deletionAdapterOfFaceTag;

  public FaceTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceTag = new EntityInsertionAdapter<FaceTag>(__db) {
      @Override
      public String createQuery() {
        // faceid has no nullif around it, so the key is stored as given. A FaceTag left at faceid
        // 0 is stored under key 0, and a second such tag replaces it.
        return "INSERT OR REPLACE INTO `facetag`(`faceurl`,`facealertswitch`,`facepwd`,`localPath`,`faceid`,`facename`,`uid`,`alertid`,`facetag`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceTag value) {
        if (value.getFaceurl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFaceurl());
        }
        // facealertswitch is an int bound as a long; per the class, 1 means alerts for this face
        // are on.
        stmt.bindLong(2, value.getFacealertswitch());
        if (value.getFacepwd() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFacepwd());
        }
        if (value.getLocalPath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocalPath());
        }
        // faceid is bound fifth because the column list follows the field order of the entity, not
        // key first.
        stmt.bindLong(5, value.getFaceid());
        if (value.getFacename() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFacename());
        }
        if (value.getUid() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUid());
        }
        if (value.getAlertid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAlertid());
        }
        if (value.getFacetag() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFacetag());
        }
      }
    };
    // Only faceid is bound, so the other fields of the passed tag are ignored. A tag with just
    // faceid set still deletes the whole row.
    this.__deletionAdapterOfFaceTag = new EntityDeletionOrUpdateAdapter<FaceTag>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `facetag` WHERE `faceid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceTag value) {
        // The same faceid that insert bound at index 5 is bound here as the single WHERE argument.
        stmt.bindLong(1, value.getFaceid());
      }
    };
  }

  @Override
  public void insertFaceTags(final FaceTag... faceTags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All tags of the call land in this one transaction; if one insert throws, the earlier rows
      // of the call are rolled back.
      __insertionAdapterOfFaceTag.insert(faceTags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFaceTags(final FaceTag... faceTags) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the delete once per tag inside this transaction. A faceid with no row deletes nothing
      // and does not fail, and the count of rows removed is dropped.
      __deletionAdapterOfFaceTag.handleMultiple(faceTags);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<FaceTag> getFaceTags(final String uid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from facetag where uid = ?", 1);
    // A null uid is bound as NULL. Since uid = NULL never matches in SQL, the result is an empty
    // list.
    if (uid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column is found by name and the call throws at once if the select * result lacks one,
      // instead of reading a shifted index.
      final int _cursorIndexOfFaceurl = CursorUtil.getColumnIndexOrThrow(_cursor, "faceurl");
      final int _cursorIndexOfFacealertswitch = CursorUtil.getColumnIndexOrThrow(_cursor, "facealertswitch");
      final int _cursorIndexOfFacepwd = CursorUtil.getColumnIndexOrThrow(_cursor, "facepwd");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
      final int _cursorIndexOfFaceid = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
      final int _cursorIndexOfFacename = CursorUtil.getColumnIndexOrThrow(_cursor, "facename");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfAlertid = CursorUtil.getColumnIndexOrThrow(_cursor, "alertid");
      final int _cursorIndexOfFacetag = CursorUtil.getColumnIndexOrThrow(_cursor, "facetag");
      // Sized from the row count; no matching rows give an empty list, never null.
      final List<FaceTag> _result = new ArrayList<FaceTag>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FaceTag _item;
        _item = new FaceTag();
        final String _tmpFaceurl;
        _tmpFaceurl = _cursor.getString(_cursorIndexOfFaceurl);
        _item.setFaceurl(_tmpFaceurl);
        final int _tmpFacealertswitch;
        // Read with getInt because the field is an int, though insert bound it with bindLong.
        _tmpFacealertswitch = _cursor.getInt(_cursorIndexOfFacealertswitch);
        _item.setFacealertswitch(_tmpFacealertswitch);
        final String _tmpFacepwd;
        _tmpFacepwd = _cursor.getString(_cursorIndexOfFacepwd);
        _item.setFacepwd(_tmpFacepwd);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        _item.setLocalPath(_tmpLocalPath);
        final long _tmpFaceid;
        _tmpFaceid = _cursor.getLong(_cursorIndexOfFaceid);
        _item.setFaceid(_tmpFaceid);
        final String _tmpFacename;
        _tmpFacename = _cursor.getString(_cursorIndexOfFacename);
        _item.setFacename(_tmpFacename);
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        _item.setUid(_tmpUid);
        final String _tmpAlertid;
        _tmpAlertid = _cursor.getString(_cursorIndexOfAlertid);
        _item.setAlertid(_tmpAlertid);
        final String _tmpFacetag;
        _tmpFacetag = _cursor.getString(_cursorIndexOfFacetag);
        _item.setFacetag(_tmpFacetag);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, both in finally, so the pooled query returns even
      // when building a row throws.
      _statement.release();
    }
  }
}
