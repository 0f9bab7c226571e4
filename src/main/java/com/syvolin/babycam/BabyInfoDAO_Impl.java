/*
 * Runs the SQL behind BabyInfoDAO on a single RoomDatabase. The constructor builds two statement
 * adapters once: an insert-or-replace adapter serves both insertBaby and updateBaby, and a delete
 * adapter matches on the id alone. Each read builds its parameterised query at call time but runs
 * it only when the returned Single is subscribed. It then copies cursor rows into new BabyInfo
 * objects by column name.
 */
package com.syvolin.babycam;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the baby_info table. The headpath column holds avatarUrl, name holds nickName,
 * birthtime holds birthDay, id holds babyId and userid holds userId. Each write runs in its own
 * transaction.
 */
public final class BabyInfoDAO_Impl implements BabyInfoDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BabyInfo> __insertionAdapterOfBabyInfo;

  /**
   * Deletion binds only babyId, so a BabyInfo whose other fields differ from the stored row still
   * deletes the row with that id.
   */
  private final EntityDeletionOrUpdateAdapter<BabyInfo> __deletionAdapterOfBabyInfo;

  public BabyInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBabyInfo = new EntityInsertionAdapter<BabyInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the row with the same id, so insertBaby and updateBaby both use
        // this adapter.
        return "INSERT OR REPLACE INTO `baby_info`(`headpath`,`name`,`gender`,`birthtime`,`id`,`userid`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyInfo value) {
        // The string fields may be null and are bound as SQL NULL. gender, birthDay and babyId are
        // always bound as integers.
        if (value.getAvatarUrl() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatarUrl());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        stmt.bindLong(3, value.getGender());
        stmt.bindLong(4, value.getBirthDay());
        stmt.bindLong(5, value.getBabyId());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfBabyInfo = new EntityDeletionOrUpdateAdapter<BabyInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `baby_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyInfo value) {
        stmt.bindLong(1, value.getBabyId());
      }
    };
  }

  @Override
  public void insertBaby(BabyInfo babyInfo) {
    // The write blocks the calling thread, and Room by default refuses such blocking calls on the
    // main thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
      // finally then commits, or rolls back when an exception skipped that step.
      __insertionAdapterOfBabyInfo.insert(babyInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBaby(BabyInfo babyInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Replacing deletes the conflicting row and inserts a new one, so all six columns are
      // rewritten from babyInfo, including strings that are null.
      __insertionAdapterOfBabyInfo.insert(babyInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBaby(BabyInfo babyInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows removed. That number is dropped here, so deleting an id
      // that has no row ends quietly.
      __deletionAdapterOfBabyInfo.handle(babyInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<BabyInfo> getBabyByIdAsync(long babyId) {
    // The query is acquired and bound now, on the caller's thread, but it runs only on
    // subscription. Each subscription runs it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from baby_info where id = ?", 1);
    _statement.bindLong(1, babyId);
    return Single.fromCallable(new Callable<BabyInfo>() {
      @Override
      public BabyInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column indexes are looked up by name on every run. getColumnIndexOrThrow fails the
          // Single if the table lacks one of these columns.
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
          final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final BabyInfo _result;
          // Only the first row is read, so if several rows matched, the rest would be ignored.
          if(_cursor.moveToFirst()) {
            _result = new BabyInfo();
            final String _tmpAvatarUrl;
            // Cursor.getString returns null for a NULL column, so avatarUrl, nickName and userId
            // can come back null.
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _result.setAvatarUrl(_tmpAvatarUrl);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            _result.setNickName(_tmpNickName);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            _result.setGender(_tmpGender);
            final long _tmpBirthDay;
            _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
            _result.setBirthDay(_tmpBirthDay);
            final long _tmpBabyId;
            _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
            _result.setBabyId(_tmpBabyId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
          } else {
            _result = null;
          }
          // RxJava does not allow null values, so a missing row fails the Single instead.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement returns to RoomSQLiteQuery's pool only when this callable is
      // garbage-collected, so repeated subscriptions can still use it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<BabyInfo>> getAllBabyAsync(String userid) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from baby_info where userid = ?", 1);
    // A null userid binds NULL. Because "userid = NULL" is never true in SQL, the result is then
    // an empty list, not the rows that have no user.
    if (userid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userid);
    }
    return Single.fromCallable(new Callable<List<BabyInfo>>() {
      @Override
      public List<BabyInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
          final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          // No matching rows gives an empty list, not the error that getBabyByIdAsync raises.
          final List<BabyInfo> _result = new ArrayList<BabyInfo>(_cursor.getCount());
          // The query has no ORDER BY, so the list follows whatever order SQLite returns the rows
          // in.
          while(_cursor.moveToNext()) {
            final BabyInfo _item;
            _item = new BabyInfo();
            final String _tmpAvatarUrl;
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            _item.setAvatarUrl(_tmpAvatarUrl);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            _item.setNickName(_tmpNickName);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            _item.setGender(_tmpGender);
            final long _tmpBirthDay;
            _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
            _item.setBirthDay(_tmpBirthDay);
            final long _tmpBabyId;
            _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
            _item.setBabyId(_tmpBabyId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
