/*
 * Implements BabyVoiceDao on a RoomDatabase for the baby_voice table, whose seven columns map to
 * BabyVoice's id, name, length, url, userid, path and createTime. Writes (insert-or-replace,
 * delete by id, update by id) run at once on the caller's thread, each inside its own transaction,
 * through statement adapters built once in the constructor. Reads return RxJava Singles that run
 * their query only when subscribed and map each cursor row into a new BabyVoice. A lookup by id
 * that finds no row ends the Single with EmptyResultSetException.
 */
package com.syvolin.babycam.voice;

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

public final class BabyVoiceDao_Impl implements BabyVoiceDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every write; each adapter binds BabyVoice fields
   * to the ? placeholders in column order.
   */
  private final EntityInsertionAdapter<BabyVoice> __insertionAdapterOfBabyVoice;

  private final EntityDeletionOrUpdateAdapter<BabyVoice> __deletionAdapterOfBabyVoice;

  private final EntityDeletionOrUpdateAdapter<BabyVoice> __updateAdapterOfBabyVoice;

  public BabyVoiceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBabyVoice = new EntityInsertionAdapter<BabyVoice>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that clashes on a unique key replace the old row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `baby_voice`(`id`,`name`,`length`,`url`,`userid`,`path`,`createTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
        // Null strings are bound as SQL NULL; the numeric fields are bound directly with bindLong.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getLength());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUserid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        stmt.bindLong(7, value.getCreateTime());
      }
    };
    this.__deletionAdapterOfBabyVoice = new EntityDeletionOrUpdateAdapter<BabyVoice>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the passed object is used to find the row; its other fields are ignored.
        return "DELETE FROM `baby_voice` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBabyVoice = new EntityDeletionOrUpdateAdapter<BabyVoice>(__db) {
      @Override
      public String createQuery() {
        // The row is found by the id in parameter 8, which is bound to the same value as parameter
        // 1, so the id itself does not change; OR ABORT undoes this statement on a constraint
        // failure, and if no row has that id nothing changes.
        return "UPDATE OR ABORT `baby_voice` SET `id` = ?,`name` = ?,`length` = ?,`url` = ?,`userid` = ?,`path` = ?,`createTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getLength());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUserid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        stmt.bindLong(7, value.getCreateTime());
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void addBabyVoice(BabyVoice babyVoice) {
    // Room's check that the call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBabyVoice.insert(babyVoice);
      // Success is marked only after insert returns; if insert throws, this line is skipped and
      // endTransaction in finally rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBabyVoice(BabyVoice babyVoice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row is not an error; the statement simply affects nothing.
      __deletionAdapterOfBabyVoice.handle(babyVoice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<BabyVoice>> getAllVoice(String userid) {
    // The statement is acquired and bound when the method is called, but the query runs only when
    // the Single is subscribed, on the subscribing thread.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from baby_voice where userid = ?", 1);
    // A null userid binds NULL, and in SQL userid = NULL matches no row, so the result is an empty
    // list.
    if (userid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userid);
    }
    return Single.fromCallable(new Callable<List<BabyVoice>>() {
      @Override
      public List<BabyVoice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once per query, not per row, and a missing
          // column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // Presized to the row count; an empty cursor gives an empty list, not an error.
          final List<BabyVoice> _result = new ArrayList<BabyVoice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BabyVoice _item;
            _item = new BabyVoice();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final int _tmpLength;
            _tmpLength = _cursor.getInt(_cursorIndexOfLength);
            _item.setLength(_tmpLength);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _item.setUrl(_tmpUrl);
            final String _tmpUserid;
            _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
            _item.setUserid(_tmpUserid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _item.setPath(_tmpPath);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when mapping a row throws.
          _cursor.close();
        }
      }

      // The statement goes back to Room's pool only when this callable is garbage-collected, so
      // the same Single can be subscribed again and rerun the query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<BabyVoice> getVoiceById(long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from baby_voice where id=?", 1);
    _statement.bindLong(1, id);
    return Single.fromCallable(new Callable<BabyVoice>() {
      @Override
      public BabyVoice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final BabyVoice _result;
          // Only the first row is read; any further matches are ignored.
          if(_cursor.moveToFirst()) {
            _result = new BabyVoice();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final int _tmpLength;
            _tmpLength = _cursor.getInt(_cursorIndexOfLength);
            _result.setLength(_tmpLength);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            _result.setUrl(_tmpUrl);
            final String _tmpUserid;
            _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
            _result.setUserid(_tmpUserid);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _result.setPath(_tmpPath);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(_tmpCreateTime);
          } else {
            _result = null;
          }
          // fromCallable turns this throw into an error for the subscriber, so no match never
          // emits null.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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

  @Override
  public void updateBabyVoice(BabyVoice babyVoice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as addBabyVoice, with the row matched by id.
      __updateAdapterOfBabyVoice.handle(babyVoice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
