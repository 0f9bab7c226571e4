/*
 * Stores Voice records in the _voice table of a Room database and reads them back for one user.
 * Each write method asserts it is not inside a suspending transaction, wraps one adapter call in a
 * transaction, and commits only if that call returns. The read method binds the user id at once
 * but runs the query only when the returned Single is subscribed, turning each cursor row into a
 * Voice.
 */
package com.dorvania.yicamera.soundfile;

import android.database.Cursor;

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

@SuppressWarnings("unchecked")
public final class VoiceDaoImpl implements VoiceStore {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  private final EntityDeletionOrUpdateAdapter deletionAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  public VoiceDaoImpl(RoomDatabase database) {
    this.database = database;
    // A row that clashes with a unique constraint of the new one is replaced rather than failing
    // the insert.
    this.insertionAdapter = new EntityInsertionAdapter<Voice>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `_voice`(`id`,`name`,`length`,`url`,`userid`,`path`,`createTime`,`description`,`fileSize`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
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
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindLong(9, value.getFileSize());
      }
    };
    // Only id is bound, so a Voice with just its id set is enough to delete its row.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Voice>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `_voice` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Voice>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, which throws out of
        // updateVoice.
        return "UPDATE OR ABORT `_voice` SET `id` = ?,`name` = ?,`length` = ?,`url` = ?,`userid` = ?,`path` = ?,`createTime` = ?,`description` = ?,`fileSize` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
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
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindLong(9, value.getFileSize());
        // Index 10 is the WHERE key and index 1 writes the same id back, so the update never
        // changes a row's id; if no row has that id, nothing changes.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void updateVoice(Voice voice) {
    // The adapter call sits between beginTransaction() and endTransaction(), and endTransaction()
    // runs in finally, so it is reached even when the adapter throws.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      this.updateAdapter.handle(voice);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void addVoice(Voice voice) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      this.insertionAdapter.insert(voice);
      // If insert throws, this is skipped and endTransaction rolls the transaction back, leaving
      // no partial write.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteVoice(Voice voice) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      this.deletionAdapter.handle(voice);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<List<Voice>> getAllVoice(String userId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from _voice where userid = ?", 1);
    if (userId == null) {
      // In SQL, userid = NULL is never true, so a null userId yields an empty list rather than
      // rows that have no user.
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, userId);
    }
    // fromCallable defers the query to subscription time, on whatever scheduler the subscriber
    // uses; each subscription queries again with the same bound statement.
    return Single.fromCallable(new Callable<List<Voice>>() {
      @Override
      public List<Voice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Column indexes are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
          final List<Voice> _result = new ArrayList<Voice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Voice _item;
            _item = new Voice();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setLength(_cursor.getInt(_cursorIndexOfLength));
            _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
            _item.setUserid(_cursor.getString(_cursorIndexOfUserid));
            _item.setPath(_cursor.getString(_cursorIndexOfPath));
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
            _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            _item.setFileSize(_cursor.getInt(_cursorIndexOfFileSize));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally, so an exception while mapping rows does not leave the cursor open.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to RoomSQLiteQuery only when the callable is garbage
        // collected, because it must outlive each subscription.
        _statement.release();
      }
    });
  }
}
