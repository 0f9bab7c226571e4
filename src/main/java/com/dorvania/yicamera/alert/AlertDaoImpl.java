/*
 * Reads and writes Alert rows in the alert_info table through Room. The constructor prepares
 * insert, update and delete adapters keyed on mid, plus reusable delete statements. Each write
 * method opens its own transaction on the shared RoomDatabase, and any statement it acquires is
 * handed back in a finally block. Each query builds its SQL text with one placeholder per array
 * element, then binds arguments in exactly the order the placeholders appear. Results come back as
 * paged factories, deferred Single lists of distinct local dates, single long aggregates or fully
 * loaded lists, and every row mapper copies the same twenty columns into a fresh Alert.
 */
package com.dorvania.yicamera.alert;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements AlertStore against one RoomDatabase and only the alert_info table. The paged
 * factories name that table so Room can invalidate their pages whenever it changes.
 */
public final class AlertDaoImpl implements AlertStore {
    /**
     * The single database that every adapter, shared statement and query in this class is bound
     * to. Transactions begun here cover all writes made through it.
     */
    private final RoomDatabase database;

    /**
     * Writes whole Alert rows with INSERT OR IGNORE. A row that hits a key or uniqueness conflict
     * is skipped without an error, and the stored row stays as it was.
     */
    private final EntityInsertionAdapter<Alert> insertAdapter;

    /**
     * Deletes the row whose mid equals the Alert's mid. No other field of the Alert takes part in
     * the match.
     */
    private final EntityDeletionOrUpdateAdapter<Alert> deleteAdapter;

    /**
     * Rewrites all twenty columns of the row whose mid equals the Alert's mid. It uses UPDATE OR
     * ABORT, so a constraint conflict throws instead of being skipped.
     */
    private final EntityDeletionOrUpdateAdapter<Alert> updateAdapter;

    /**
     * Reusable statement with no arguments that empties alert_info for every user and device.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Reusable statement with one bound value, the inclusive time cutoff used by
     * deleteAlertsBefore.
     */
    private final SharedSQLiteStatement deleteBeforeStatement;

    /**
     * Reusable statement whose three placeholders are did, time and userid in that order. This
     * order differs from the parameter order of deleteAlertsOf.
     */
    private final SharedSQLiteStatement deleteByDidTimeUserStatement;

    /**
     * Creates every adapter and shared statement against the given database. Each object only
     * supplies query text and binding logic; the SQL runs in the methods below, which acquire or
     * call these objects.
     */
    public AlertDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Alert>(database) {
            @Override
            public String createQuery() {
                // Because of OR IGNORE, inserting an Alert that already exists is a silent no-op.
                // Columns such as clicked, deleted or download_progress keep their stored values
                // instead of taking the incoming ones; use updateAlerts to overwrite them.
                return "INSERT OR IGNORE INTO `alert_info`(`category`,`userid`,`did`,`time`,`type`,`subtype`,`video_url`,`image_url`,`expire_time`,`clicked`,`deleted`,`ismy`,`download_progress`,`video_pwd`,`photo_pwd`,`mid`,`alert_id`,`name`,`content`,`face_count`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Alert value) {
                // Positions 1 to 20 follow the column list in the INSERT text exactly; reordering
                // either side silently writes values into the wrong columns.
                statement.bindLong(1, value.getCategory());
                // A null string field is stored as SQL NULL through bindNull rather than passed to
                // bindString. Every nullable string column below repeats this two-way branch at
                // its own position.
                if (value.getUserid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserid());
                }
                if (value.getDid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDid());
                }
                // Primitive fields such as time, type and subtype can never be null. A default of
                // 0 on the Alert is stored as 0, not NULL.
                statement.bindLong(4, value.getTime());
                statement.bindLong(5, value.getType());
                statement.bindLong(6, value.getSubtype());
                if (value.getVideoUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getVideoUrl());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getImageUrl());
                }
                statement.bindLong(9, value.getExpireTime());
                statement.bindLong(10, value.getClicked());
                statement.bindLong(11, value.getDeleted());
                // The boolean is stored as 1 or 0. Every mapper in this class reads any nonzero
                // value back as true, so the value round-trips unchanged.
                final int _tmp;
                _tmp = value.isMy() ? 1 : 0;
                statement.bindLong(12, _tmp);
                statement.bindLong(13, value.getDownloadProgress());
                if (value.getVideoPwd() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getVideoPwd());
                }
                if (value.getPhotoPwd() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getPhotoPwd());
                }
                if (value.getMid() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getMid());
                }
                if (value.getAlertId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getAlertId());
                }
                if (value.getName() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getName());
                }
                if (value.getContent() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getContent());
                }
                // face_count is the twentieth and last value. A new column has to be added to the
                // INSERT column list, here at the matching position, in the update adapter, and in
                // every mapper.
                statement.bindLong(20, value.getFaceCount());
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Alert>(database) {
            @Override
            public String createQuery() {
                // Only mid identifies the row. Two Alert objects with the same mid delete the same
                // row, and an Alert whose mid is null matches nothing because mid = NULL is never
                // true in SQL.
                return "DELETE FROM `alert_info` WHERE `mid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Alert value) {
                if (value.getMid() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getMid());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Alert>(database) {
            @Override
            public String createQuery() {
                // The SET list also writes mid. Position 16 and the WHERE position 21 both come
                // from the same getMid() call, so the key column is always rewritten with the
                // value it already holds.
                return "UPDATE OR ABORT `alert_info` SET `category` = ?,`userid` = ?,`did` = ?,`time` = ?,`type` = ?,`subtype` = ?,`video_url` = ?,`image_url` = ?,`expire_time` = ?,`clicked` = ?,`deleted` = ?,`ismy` = ?,`download_progress` = ?,`video_pwd` = ?,`photo_pwd` = ?,`mid` = ?,`alert_id` = ?,`name` = ?,`content` = ?,`face_count` = ? WHERE `mid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Alert value) {
                // Positions 1 to 20 repeat the insert adapter's column order; position 21 feeds
                // the WHERE clause.
                statement.bindLong(1, value.getCategory());
                if (value.getUserid() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUserid());
                }
                if (value.getDid() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getDid());
                }
                statement.bindLong(4, value.getTime());
                statement.bindLong(5, value.getType());
                statement.bindLong(6, value.getSubtype());
                if (value.getVideoUrl() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getVideoUrl());
                }
                if (value.getImageUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getImageUrl());
                }
                statement.bindLong(9, value.getExpireTime());
                statement.bindLong(10, value.getClicked());
                statement.bindLong(11, value.getDeleted());
                final int _tmp;
                _tmp = value.isMy() ? 1 : 0;
                statement.bindLong(12, _tmp);
                statement.bindLong(13, value.getDownloadProgress());
                if (value.getVideoPwd() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getVideoPwd());
                }
                if (value.getPhotoPwd() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, value.getPhotoPwd());
                }
                if (value.getMid() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, value.getMid());
                }
                if (value.getAlertId() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, value.getAlertId());
                }
                if (value.getName() == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, value.getName());
                }
                if (value.getContent() == null) {
                    statement.bindNull(19);
                } else {
                    statement.bindString(19, value.getContent());
                }
                statement.bindLong(20, value.getFaceCount());
                // The WHERE key is the object's current mid. If an Alert's mid was changed in
                // memory, the update goes to the row carrying the new mid, or to no row, and never
                // to the row it was first read from.
                if (value.getMid() == null) {
                    statement.bindNull(21);
                } else {
                    statement.bindString(21, value.getMid());
                }
            }
        };
        // Unconditional delete of every row, with no user, device or time filter. It is used only
        // by clearAlerts.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from alert_info";
                return _query;
            }
        };
        // The comparison is <=, so a row stamped exactly at the cutoff is removed along with
        // everything older.
        this.deleteBeforeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from alert_info where time <= ?";
                return _query;
            }
        };
        // Created but never kept or used.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from alert_info where did = ?";
                return _query;
            }
        };
        // The row must match all three values at once. A row that shares did and userid but
        // differs in time by even 1 is kept.
        this.deleteByDidTimeUserStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "delete from alert_info where did = ? and time = ? and userid = ?";
                return _query;
            }
        };
    }

    /**
     * Writes the whole array through the insert adapter. setTransactionSuccessful() is reached
     * only after insert returns, and endTransaction() runs in the finally block whether or not
     * insert throws. An empty array writes nothing.
     */
    @Override
    public void insertAlerts(final Alert[] alerts) {
        // Room's guard against calling this blocking method from inside a suspending transaction.
        // It runs before beginTransaction, so a failed check leaves no transaction open.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Elements are bound and executed one by one in array order inside the single
            // transaction. If any element throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back every element already written, not only the failing one.
            this.insertAdapter.insert(alerts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Updates each Alert by its mid. setTransactionSuccessful() is reached only if every row in
     * the array was handled without an exception. The count of changed rows is discarded, so callers cannot tell a match
     * from a miss.
     */
    @Override
    public void updateAlerts(final Alert[] alerts) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handleMultiple binds and runs the UPDATE once per element. An OR ABORT conflict on
            // the third of five elements throws here, and the first two updates are rolled back
            // together with it.
            this.updateAdapter.handleMultiple(alerts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes each Alert by its mid, with the same setTransactionSuccessful()/endTransaction()
     * ordering as insert and update. Alerts whose mid is absent from the table are passed over
     * silently.
     */
    @Override
    public void deleteAlerts(final Alert[] alerts) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // An element with a null mid binds NULL and matches no row. It does not throw, so the
            // other elements in the array are still deleted.
            this.deleteAdapter.handleMultiple(alerts);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The statement is acquired before the try block and released after endTransaction() in the
     * finally block, so it goes back to the shared slot even when execution throws.
     */
    @Override
    public void clearAlerts() {
        this.database.assertNotSuspendingTransaction();
        // acquire reuses the cached compiled statement while no other caller holds it. The release
        // in the finally block makes it available to the next caller.
        final SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // Returns the number of rows removed, which this method ignores. An already empty
            // table removes zero rows and still commits.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * Removes every alert with time at or before the argument. Example: time = 1,000 removes rows
     * at 999 and 1,000 and keeps the row at 1,001. The value is bound before beginTransaction() is
     * called.
     */
    @Override
    public void deleteAlertsBefore(final long time) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteBeforeStatement.acquire();
        int _argIndex = 1;
        // The cutoff is bound into the acquired statement for this call only. Each later call
        // binds its own value before executing, so no earlier cutoff carries over.
        _stmt.bindLong(_argIndex, time);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteBeforeStatement.release(_stmt);
        }
    }

    /**
     * Removes the rows whose did, time and userid all equal the arguments. The parameters arrive
     * as userId, did, time, but the SQL expects did, time, userid, so the binds below reorder
     * them; swapping userId and did at the call site would silently delete nothing.
     */
    @Override
    public void deleteAlertsOf(final String userId, final String did, final long time) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteByDidTimeUserStatement.acquire();
        int _argIndex = 1;
        // A null did binds SQL NULL, and did = NULL is never true. A null did or a null userId
        // therefore makes the delete a no-op rather than a wildcard.
        if (did == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, did);
        }
        _argIndex = 2;
        // The time test is exact equality, unlike the <= used by deleteAlertsBefore. A stored
        // value of 1,000 is not matched by an argument of 999 or 1,001.
        _stmt.bindLong(_argIndex, time);
        _argIndex = 3;
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByDidTimeUserStatement.release(_stmt);
        }
    }

    /**
     * Returns a paged list of one user's undeleted alerts whose time lies in startTime..endTime
     * and whose category is in the category array, newest first. A row passes the device test in
     * one of three ways: its did is in dayDid and it is under 24 hours older than time; its did is
     * in weekDid and it is under 7 days older; or ipcType is true and its category is 1000, with
     * no device or age test. The outer category list still applies, so the 1000 branch yields rows
     * only when 1000 is also in category.
     */
    @Override
    public DataSource.Factory<Integer, Alert> pagedAlerts(final String userid,
        final long time, final String[] dayDid, final String[] weekDid, final long startTime,
        final long endTime, final int[] category, final boolean ipcType) {
        // The SQL is assembled piece by piece because each array contributes one ? per element.
        // The pieces must stay in the same order as the bind section below, or values land in the
        // wrong comparisons.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * from alert_info where userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and ((did in (");
        // An empty dayDid produces did in (), which SQLite treats as false, so that branch just
        // never matches. A null array throws NullPointerException here, before any query object is
        // taken.
        final int _inputSize = dayDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        // The window is measured back from the time argument, not from the clock. 24*3600*1000 is
        // 86,400,000, so with time 1,000,000,000 a row at 950,000,000 (difference 50,000,000)
        // passes and one at 900,000,000 (difference 100,000,000) fails. The comparison is strict,
        // and rows newer than time give a negative difference, so they always pass.
        _stringBuilder.append(") - time < 24*3600*1000)) or (did in (");
        final int _inputSize_1 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        // 7*24*3600*1000 is 604,800,000, the 24-hour window multiplied by seven in the same unit.
        // With time 1,000,000,000, a weekDid row at 500,000,000 (difference 500,000,000) passes.
        _stringBuilder.append(") - time < 7*24*3600*1000)) or (");
        // This placeholder receives ipcType as 1 or 0. A bare 1 is true in SQLite and 0 is false,
        // so the flag switches the whole category-1000 branch on or off.
        _stringBuilder.append("?");
        _stringBuilder.append(" and category == 1000) ) and category in (");
        final int _inputSize_2 = category.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
        _stringBuilder.append(") and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        // deleted = 0 hides soft-deleted rows. A row whose deleted value is anything else never
        // reaches this list, whatever its device or age.
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        // The count is six scalar placeholders plus one per array element. Example: 2 dayDid, 1
        // weekDid and 3 category entries give 6 + 2 + 1 + 3 = 12. They bind as userid 1, dayDid 2
        // and 3, time 4, weekDid 5, time 6, ipcType 7, category 8 to 10, startTime 11 and endTime
        // 12.
        final int _argCount = 6 + _inputSize + _inputSize_1 + _inputSize_2;
        // The query object is taken from Room's pool with room for _argCount arguments. The
        // factory below captures it, and every data source the factory creates reuses it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null userid binds NULL. userid = NULL is never true, so the paged list comes back
        // empty rather than covering all users.
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 2;
        for (final String _item : dayDid) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // The index is recomputed from the array sizes instead of taken from the loop counter.
        // Both give 2 + dayDid.length here, and keeping the formula makes each scalar's position
        // readable on its own.
        _argIndex = 2 + _inputSize;
        // The same time value also fills the 7-day comparison further down. Both windows share one
        // reference point.
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize;
        for (final String _item_1 : weekDid) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 3 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 4 + _inputSize + _inputSize_1;
        final int _tmp;
        // Converts the flag into the 1 or 0 that the bare placeholder in the SQL tests as its
        // truth value.
        _tmp = ipcType ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 5 + _inputSize + _inputSize_1;
        // Category values bind as longs in array order. A duplicate only repeats a placeholder and
        // does not change which rows match.
        for (final int _item_2 : category) {
            _statement.bindLong(_argIndex, _item_2);
            _argIndex ++;
        }
        _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 6 + _inputSize + _inputSize_1 + _inputSize_2;
        _statement.bindLong(_argIndex, endTime);
        // Each create() returns a fresh data source over the same bound query. The paging library
        // calls it again after an invalidation to reload the list.
        return new DataSource.Factory<Integer, Alert>() {
            @Override
            public LimitOffsetDataSource<Alert> create() {
                // false means the count and page queries are not wrapped in a transaction. Naming
                // alert_info ties this data source to that table, so any insert, update or delete
                // there invalidates it and the pages refresh.
                return new LimitOffsetDataSource<Alert>(AlertDaoImpl.this.database, _statement, false, "alert_info") {
                    @Override
                    protected List<Alert> convertRows(final Cursor cursor) {
                        // Column positions are looked up by name once per page, so the mapping
                        // does not depend on the column order SELECT * returns. A column missing
                        // from the cursor throws IllegalArgumentException before any row is read.
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
                        final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
                        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
                        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
                        final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
                        final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                        final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
                        final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
                        final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
                        final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
                        final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
                        final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        // Pre-sized to the cursor's row count. Here that count covers one
                        // LIMIT/OFFSET page, not the whole result.
                        final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Alert _item;
                            _item = new Alert();
                            final int _tmpCategory;
                            _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
                            _item.setCategory(_tmpCategory);
                            final String _tmpUserid;
                            _tmpUserid = cursor.getString(_cursorIndexOfUserid);
                            _item.setUserid(_tmpUserid);
                            final String _tmpDid;
                            _tmpDid = cursor.getString(_cursorIndexOfDid);
                            _item.setDid(_tmpDid);
                            final long _tmpTime;
                            _tmpTime = cursor.getLong(_cursorIndexOfTime);
                            _item.setTime(_tmpTime);
                            final int _tmpType;
                            _tmpType = cursor.getInt(_cursorIndexOfType);
                            _item.setType(_tmpType);
                            final int _tmpSubtype;
                            _tmpSubtype = cursor.getInt(_cursorIndexOfSubtype);
                            _item.setSubtype(_tmpSubtype);
                            final String _tmpVideoUrl;
                            _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
                            _item.setVideoUrl(_tmpVideoUrl);
                            final String _tmpImageUrl;
                            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                            _item.setImageUrl(_tmpImageUrl);
                            final long _tmpExpireTime;
                            _tmpExpireTime = cursor.getLong(_cursorIndexOfExpireTime);
                            _item.setExpireTime(_tmpExpireTime);
                            final int _tmpClicked;
                            _tmpClicked = cursor.getInt(_cursorIndexOfClicked);
                            _item.setClicked(_tmpClicked);
                            final int _tmpDeleted;
                            _tmpDeleted = cursor.getInt(_cursorIndexOfDeleted);
                            _item.setDeleted(_tmpDeleted);
                            final boolean _tmpIsmy;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(_cursorIndexOfIsmy);
                            // Any nonzero stored value reads as true, matching the 1 or 0 written
                            // by the insert and update adapters.
                            _tmpIsmy = _tmp_1 != 0;
                            _item.setMy(_tmpIsmy);
                            final int _tmpDownloadProgress;
                            _tmpDownloadProgress = cursor.getInt(_cursorIndexOfDownloadProgress);
                            _item.setDownloadProgress(_tmpDownloadProgress);
                            final String _tmpVideoPwd;
                            _tmpVideoPwd = cursor.getString(_cursorIndexOfVideoPwd);
                            _item.setVideoPwd(_tmpVideoPwd);
                            final String _tmpPhotoPwd;
                            _tmpPhotoPwd = cursor.getString(_cursorIndexOfPhotoPwd);
                            _item.setPhotoPwd(_tmpPhotoPwd);
                            final String _tmpMid;
                            _tmpMid = cursor.getString(_cursorIndexOfMid);
                            _item.setMid(_tmpMid);
                            final String _tmpAlertId;
                            _tmpAlertId = cursor.getString(_cursorIndexOfAlertId);
                            _item.setAlertId(_tmpAlertId);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            _item.setContent(_tmpContent);
                            // The index for face_count is looked up by name for each row. It reads
                            // the twentieth column that the adapters write.
                            _item.setFaceCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "face_count")));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Paged list of one user's alerts from the given devices and categories, with time in
     * startTime..endTime inclusive and deleted = 0, newest first. Unlike pagedAlerts it applies no
     * age window.
     */
    @Override
    public DataSource.Factory<Integer, Alert> pagedAlertsByCategory(final String userid,
        final String[] did, final long startTime, final long endTime, final int[] category) {
        // Uses the same piece-by-piece layout as pagedAlerts but has no age windows, no time
        // argument and no ipcType branch. Every row must match the user, a listed device and a
        // listed category.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * from alert_info where userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and did in (");
        // An empty did or category array gives an IN () test that SQLite evaluates as false.
        // Either one being empty therefore returns an empty paged list.
        final int _inputSize = did.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and category in (");
        final int _inputSize_1 = category.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 2 devices and 3 categories give 3 + 2 + 3 = 8 placeholders. They bind as userid
        // 1, did 2 and 3, category 4 to 6, startTime 7 and endTime 8.
        final int _argCount = 3 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // As in pagedAlerts, a null userid binds NULL and matches no rows.
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 2;
        for (final String _item : did) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize;
        for (final int _item_1 : category) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, endTime);
        return new DataSource.Factory<Integer, Alert>() {
            @Override
            public LimitOffsetDataSource<Alert> create() {
                // Named against alert_info and run without a transaction, like the pagedAlerts
                // factory, so writes to the table refresh these pages too.
                return new LimitOffsetDataSource<Alert>(AlertDaoImpl.this.database, _statement, false, "alert_info") {
                    @Override
                    protected List<Alert> convertRows(final Cursor cursor) {
                        // Same twenty-column mapping as pagedAlerts. Any change to the Alert
                        // columns has to be repeated in every mapper in this class.
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
                        final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
                        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
                        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
                        final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
                        final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                        final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
                        final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
                        final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
                        final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
                        final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
                        final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Alert _item;
                            _item = new Alert();
                            final int _tmpCategory;
                            _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
                            _item.setCategory(_tmpCategory);
                            final String _tmpUserid;
                            _tmpUserid = cursor.getString(_cursorIndexOfUserid);
                            _item.setUserid(_tmpUserid);
                            final String _tmpDid;
                            _tmpDid = cursor.getString(_cursorIndexOfDid);
                            _item.setDid(_tmpDid);
                            final long _tmpTime;
                            _tmpTime = cursor.getLong(_cursorIndexOfTime);
                            _item.setTime(_tmpTime);
                            final int _tmpType;
                            _tmpType = cursor.getInt(_cursorIndexOfType);
                            _item.setType(_tmpType);
                            final int _tmpSubtype;
                            _tmpSubtype = cursor.getInt(_cursorIndexOfSubtype);
                            _item.setSubtype(_tmpSubtype);
                            final String _tmpVideoUrl;
                            _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
                            _item.setVideoUrl(_tmpVideoUrl);
                            final String _tmpImageUrl;
                            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                            _item.setImageUrl(_tmpImageUrl);
                            final long _tmpExpireTime;
                            _tmpExpireTime = cursor.getLong(_cursorIndexOfExpireTime);
                            _item.setExpireTime(_tmpExpireTime);
                            final int _tmpClicked;
                            _tmpClicked = cursor.getInt(_cursorIndexOfClicked);
                            _item.setClicked(_tmpClicked);
                            final int _tmpDeleted;
                            _tmpDeleted = cursor.getInt(_cursorIndexOfDeleted);
                            _item.setDeleted(_tmpDeleted);
                            final boolean _tmpIsmy;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsmy);
                            _tmpIsmy = _tmp != 0;
                            _item.setMy(_tmpIsmy);
                            final int _tmpDownloadProgress;
                            _tmpDownloadProgress = cursor.getInt(_cursorIndexOfDownloadProgress);
                            _item.setDownloadProgress(_tmpDownloadProgress);
                            final String _tmpVideoPwd;
                            _tmpVideoPwd = cursor.getString(_cursorIndexOfVideoPwd);
                            _item.setVideoPwd(_tmpVideoPwd);
                            final String _tmpPhotoPwd;
                            _tmpPhotoPwd = cursor.getString(_cursorIndexOfPhotoPwd);
                            _item.setPhotoPwd(_tmpPhotoPwd);
                            final String _tmpMid;
                            _tmpMid = cursor.getString(_cursorIndexOfMid);
                            _item.setMid(_tmpMid);
                            final String _tmpAlertId;
                            _tmpAlertId = cursor.getString(_cursorIndexOfAlertId);
                            _item.setAlertId(_tmpAlertId);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            _item.setContent(_tmpContent);
                            _item.setFaceCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "face_count")));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Returns a paged list of one user's undeleted alerts from the given devices with time in
     * startTime..endTime inclusive, newest first. Category 101 and category 0 are excluded, and no
     * age window is applied.
     */
    @Override
    public DataSource.Factory<Integer, Alert> pagedAlertsFor(final String userid,
        final String[] did, final long startTime, final long endTime) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The device list comes first in this SQL. Binding therefore starts with did and userid
        // follows it, unlike pagedAlerts and pagedAlertsByCategory, where userid is at position 1.
        _stringBuilder.append("SELECT * from alert_info where did in (");
        final int _inputSize = did.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and category != 101 and category != 0 and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 3 devices give 3 + 3 = 6 placeholders. They bind as did 1 to 3, userid 4,
        // startTime 5 and endTime 6; an empty did array matches nothing.
        final int _argCount = 3 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : did) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        // userid sits right after the last device id, at 1 + did.length. A null userid binds NULL
        // and empties the list.
        _argIndex = 1 + _inputSize;
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 2 + _inputSize;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3 + _inputSize;
        _statement.bindLong(_argIndex, endTime);
        return new DataSource.Factory<Integer, Alert>() {
            @Override
            public LimitOffsetDataSource<Alert> create() {
                // Same factory and invalidation setup as the other paged queries, over this
                // method's bound query.
                return new LimitOffsetDataSource<Alert>(AlertDaoImpl.this.database, _statement, false, "alert_info") {
                    @Override
                    protected List<Alert> convertRows(final Cursor cursor) {
                        // Same twenty-column mapping as the other mappers; keep the set of columns
                        // in step across all of them.
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
                        final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
                        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
                        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
                        final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
                        final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                        final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
                        final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
                        final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
                        final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
                        final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
                        final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Alert _item;
                            _item = new Alert();
                            final int _tmpCategory;
                            _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
                            _item.setCategory(_tmpCategory);
                            final String _tmpUserid;
                            _tmpUserid = cursor.getString(_cursorIndexOfUserid);
                            _item.setUserid(_tmpUserid);
                            final String _tmpDid;
                            _tmpDid = cursor.getString(_cursorIndexOfDid);
                            _item.setDid(_tmpDid);
                            final long _tmpTime;
                            _tmpTime = cursor.getLong(_cursorIndexOfTime);
                            _item.setTime(_tmpTime);
                            final int _tmpType;
                            _tmpType = cursor.getInt(_cursorIndexOfType);
                            _item.setType(_tmpType);
                            final int _tmpSubtype;
                            _tmpSubtype = cursor.getInt(_cursorIndexOfSubtype);
                            _item.setSubtype(_tmpSubtype);
                            final String _tmpVideoUrl;
                            _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
                            _item.setVideoUrl(_tmpVideoUrl);
                            final String _tmpImageUrl;
                            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                            _item.setImageUrl(_tmpImageUrl);
                            final long _tmpExpireTime;
                            _tmpExpireTime = cursor.getLong(_cursorIndexOfExpireTime);
                            _item.setExpireTime(_tmpExpireTime);
                            final int _tmpClicked;
                            _tmpClicked = cursor.getInt(_cursorIndexOfClicked);
                            _item.setClicked(_tmpClicked);
                            final int _tmpDeleted;
                            _tmpDeleted = cursor.getInt(_cursorIndexOfDeleted);
                            _item.setDeleted(_tmpDeleted);
                            final boolean _tmpIsmy;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsmy);
                            _tmpIsmy = _tmp != 0;
                            _item.setMy(_tmpIsmy);
                            final int _tmpDownloadProgress;
                            _tmpDownloadProgress = cursor.getInt(_cursorIndexOfDownloadProgress);
                            _item.setDownloadProgress(_tmpDownloadProgress);
                            final String _tmpVideoPwd;
                            _tmpVideoPwd = cursor.getString(_cursorIndexOfVideoPwd);
                            _item.setVideoPwd(_tmpVideoPwd);
                            final String _tmpPhotoPwd;
                            _tmpPhotoPwd = cursor.getString(_cursorIndexOfPhotoPwd);
                            _item.setPhotoPwd(_tmpPhotoPwd);
                            final String _tmpMid;
                            _tmpMid = cursor.getString(_cursorIndexOfMid);
                            _item.setMid(_tmpMid);
                            final String _tmpAlertId;
                            _tmpAlertId = cursor.getString(_cursorIndexOfAlertId);
                            _item.setAlertId(_tmpAlertId);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            _item.setContent(_tmpContent);
                            _item.setFaceCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "face_count")));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Uses the same three-way device and age test as pagedAlerts but takes no category list. It
     * excludes only category 101, so category 0 rows can appear. The userid test follows the OR
     * group, which moves userid's bind position near the end.
     */
    @Override
    public DataSource.Factory<Integer, Alert> pagedAlertsFiltered(final String userid,
        final long time, final String[] dayDid, final String[] weekDid, final long startTime,
        final long endTime, final boolean ipcType) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The opening double parenthesis keeps the three OR branches together. Dropping it would
        // let the userid, time and deleted tests bind only to the last branch.
        _stringBuilder.append("SELECT * from alert_info where ((did in (");
        final int _inputSize = dayDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 24*3600*1000)) or (did in (");
        final int _inputSize_1 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 7*24*3600*1000)) or (");
        _stringBuilder.append("?");
        // Category 1000 passes the later category != 101 test. With ipcType true, every undeleted
        // 1000 row of this user in the time range is included whatever its device.
        _stringBuilder.append(" and category == 1000 )) and userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and category != 101 and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 2 dayDid and 2 weekDid give 6 + 2 + 2 = 10. They bind as dayDid 1 and 2, time
        // 3, weekDid 4 and 5, time 6, ipcType 7, userid 8, startTime 9 and endTime 10.
        final int _argCount = 6 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : dayDid) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        // time fills the 24-hour comparison here and the 7-day comparison three lines below. The
        // two windows share the same reference point.
        _statement.bindLong(_argIndex, time);
        _argIndex = 2 + _inputSize;
        for (final String _item_1 : weekDid) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize + _inputSize_1;
        final int _tmp;
        _tmp = ipcType ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        // The value of userid goes to the userid comparison at position 4 + both array sizes.
        _argIndex = 4 + _inputSize + _inputSize_1;
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 5 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 6 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, endTime);
        return new DataSource.Factory<Integer, Alert>() {
            @Override
            public LimitOffsetDataSource<Alert> create() {
                // Factory, invalidation and mapping behave as in pagedAlerts, applied to this
                // method's bound query.
                return new LimitOffsetDataSource<Alert>(AlertDaoImpl.this.database, _statement, false, "alert_info") {
                    @Override
                    protected List<Alert> convertRows(final Cursor cursor) {
                        // Same twenty-column mapping as the other mappers in this class.
                        final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
                        final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
                        final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
                        final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
                        final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
                        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
                        final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
                        final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
                        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
                        final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
                        final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
                        final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
                        final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
                        final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
                        final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
                        final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final Alert _item;
                            _item = new Alert();
                            final int _tmpCategory;
                            _tmpCategory = cursor.getInt(_cursorIndexOfCategory);
                            _item.setCategory(_tmpCategory);
                            final String _tmpUserid;
                            _tmpUserid = cursor.getString(_cursorIndexOfUserid);
                            _item.setUserid(_tmpUserid);
                            final String _tmpDid;
                            _tmpDid = cursor.getString(_cursorIndexOfDid);
                            _item.setDid(_tmpDid);
                            final long _tmpTime;
                            _tmpTime = cursor.getLong(_cursorIndexOfTime);
                            _item.setTime(_tmpTime);
                            final int _tmpType;
                            _tmpType = cursor.getInt(_cursorIndexOfType);
                            _item.setType(_tmpType);
                            final int _tmpSubtype;
                            _tmpSubtype = cursor.getInt(_cursorIndexOfSubtype);
                            _item.setSubtype(_tmpSubtype);
                            final String _tmpVideoUrl;
                            _tmpVideoUrl = cursor.getString(_cursorIndexOfVideoUrl);
                            _item.setVideoUrl(_tmpVideoUrl);
                            final String _tmpImageUrl;
                            _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
                            _item.setImageUrl(_tmpImageUrl);
                            final long _tmpExpireTime;
                            _tmpExpireTime = cursor.getLong(_cursorIndexOfExpireTime);
                            _item.setExpireTime(_tmpExpireTime);
                            final int _tmpClicked;
                            _tmpClicked = cursor.getInt(_cursorIndexOfClicked);
                            _item.setClicked(_tmpClicked);
                            final int _tmpDeleted;
                            _tmpDeleted = cursor.getInt(_cursorIndexOfDeleted);
                            _item.setDeleted(_tmpDeleted);
                            final boolean _tmpIsmy;
                            final int _tmp;
                            _tmp = cursor.getInt(_cursorIndexOfIsmy);
                            _tmpIsmy = _tmp != 0;
                            _item.setMy(_tmpIsmy);
                            final int _tmpDownloadProgress;
                            _tmpDownloadProgress = cursor.getInt(_cursorIndexOfDownloadProgress);
                            _item.setDownloadProgress(_tmpDownloadProgress);
                            final String _tmpVideoPwd;
                            _tmpVideoPwd = cursor.getString(_cursorIndexOfVideoPwd);
                            _item.setVideoPwd(_tmpVideoPwd);
                            final String _tmpPhotoPwd;
                            _tmpPhotoPwd = cursor.getString(_cursorIndexOfPhotoPwd);
                            _item.setPhotoPwd(_tmpPhotoPwd);
                            final String _tmpMid;
                            _tmpMid = cursor.getString(_cursorIndexOfMid);
                            _item.setMid(_tmpMid);
                            final String _tmpAlertId;
                            _tmpAlertId = cursor.getString(_cursorIndexOfAlertId);
                            _item.setAlertId(_tmpAlertId);
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            final String _tmpContent;
                            _tmpContent = cursor.getString(_cursorIndexOfContent);
                            _item.setContent(_tmpContent);
                            _item.setFaceCount(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "face_count")));
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Returns, as a deferred Single, the distinct local calendar dates on which matching alerts
     * fall. A row matches if its category is in alertType, it is under 7 days older than time, and
     * its did is either in weekDid or in dayIdList with an age under 24 hours. Any category-1000
     * row under 30 days older also matches, regardless of device or alertType. There is no userid
     * or deleted test, so all users' rows and soft-deleted rows count.
     */
    @Override
    public Single<List<String>> fetchAlertIds(final String[] weekDid, final int[] alertType,
        final String[] dayIdList, final long time) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // date(time/1000,'unixepoch','localtime') turns a millisecond time into a YYYY-MM-DD
        // string in the device's local zone. Alerts on the same local day collapse into one entry,
        // while two alerts on either side of local midnight give two dates.
        _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where (category in (");
        final int _inputSize = alertType.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((did in (");
        final int _inputSize_1 = dayIdList.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 24*3600*1000)) or (did in (");
        final int _inputSize_2 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
        // Here the weekDid list closes its own group, so the 7-day limit applies to the whole
        // device test. dayIdList rows therefore need to meet both the 24-hour and the 7-day
        // limits.
        _stringBuilder.append(")) and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 7*24*3600*1000))) or (category == 1000 and ((");
        _stringBuilder.append("?");
        // 30*24*3600*1000 is 2,592,000,000, which is past the 32-bit int range. SQLite evaluates
        // it with 64-bit integers, so it does not wrap.
        _stringBuilder.append(") - time < 30*24*3600*1000))  order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 2 alert types, 1 day device and 2 week devices give 3 + 2 + 1 + 2 = 8. They
        // bind as alertType 1 and 2, dayIdList 3, time 4, weekDid 5 and 6, then time 7 and time 8.
        final int _argCount = 3 + _inputSize + _inputSize_1 + _inputSize_2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // alertType binds first because its category list is the first placeholder group in the
        // text, even though weekDid is the method's first parameter.
        for (final int _item : alertType) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        for (final String _item_1 : dayIdList) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 2 + _inputSize + _inputSize_1;
        for (final String _item_2 : weekDid) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_2);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1 + _inputSize_2;
        // The same time fills the 7-day comparison here and the 30-day comparison next. All three
        // age tests share one reference point.
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize + _inputSize_1 + _inputSize_2;
        _statement.bindLong(_argIndex, time);
        // The query runs only when the Single is subscribed, and again on every new subscription.
        // Each run uses the arguments bound above when the method was called.
        final Callable<List<String>> _callable = new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(AlertDaoImpl.this.database, _statement, false);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _item;
                        // Only the single selected column, the date string, is read from each row.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor closes even if reading throws, and the exception reaches the
                    // subscriber as the Single's error.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        };
        return Single.fromCallable(_callable);
    }

    /**
     * Returns the distinct local dates of alerts outside category 101 that come from dayIdList
     * devices under 24 hours older than time or from weekDid devices under 7 days older. Any
     * category-1000 alert under 30 days older is added to these. Unlike fetchAlertIds, each device
     * list carries only its own window and there is no category list.
     */
    @Override
    public Single<List<String>> fetchAlertIdsByCategory(final String[] weekDid,
        final String[] dayIdList, final long time) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where (category != 101 and ((did in (");
        final int _inputSize = dayIdList.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 24*3600*1000)) or (did in (");
        final int _inputSize_1 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        // The closing parentheses end the category != 101 group. The category-1000 branch stands
        // apart with its own 30-day limit.
        _stringBuilder.append(") - time < 7*24*3600*1000)) )) or (category == 1000 and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 30*24*3600*1000))  order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 1 day device and 2 week devices give 3 + 1 + 2 = 6. They bind as dayIdList 1,
        // time 2, weekDid 3 and 4, time 5 and time 6.
        final int _argCount = 3 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : dayIdList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, time);
        _argIndex = 2 + _inputSize;
        for (final String _item_1 : weekDid) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        // Deferred like fetchAlertIds: each subscription reruns the bound query and collects the
        // date strings from column 0.
        final Callable<List<String>> _callable = new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(AlertDaoImpl.this.database, _statement, false);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _item;
                        _item = _cursor.getString(0);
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
        };
        return Single.fromCallable(_callable);
    }

    /**
     * Builds the same SQL and bindings as fetchAlertIds, so a change to one has to be
     * made in both to keep their results the same.
     */
    @Override
    public Single<List<String>> fetchDeviceUids(final String[] weekDid, final int[] alertType,
        final String[] dayIdList, final long time) {
        // The strings this method yields are local YYYY-MM-DD dates read from column 0, produced
        // by the same expression as fetchAlertIds.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where (category in (");
        final int _inputSize = alertType.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((did in (");
        final int _inputSize_1 = dayIdList.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 24*3600*1000)) or (did in (");
        final int _inputSize_2 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
        _stringBuilder.append(")) and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 7*24*3600*1000))) or (category == 1000 and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 30*24*3600*1000))  order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 1 type, 2 day devices and 1 week device give 3 + 1 + 2 + 1 = 7, bound in the
        // same order as fetchAlertIds.
        final int _argCount = 3 + _inputSize + _inputSize_1 + _inputSize_2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final int _item : alertType) {
            _statement.bindLong(_argIndex, _item);
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        for (final String _item_1 : dayIdList) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 2 + _inputSize + _inputSize_1;
        for (final String _item_2 : weekDid) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_2);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1 + _inputSize_2;
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize + _inputSize_1 + _inputSize_2;
        _statement.bindLong(_argIndex, time);
        // Deferred and rerun on each subscription, with the cursor closed in the finally block.
        final Callable<List<String>> _callable = new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(AlertDaoImpl.this.database, _statement, false);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _item;
                        _item = _cursor.getString(0);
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
        };
        return Single.fromCallable(_callable);
    }

    /**
     * Uses the one weekDid array twice. Rows whose did is in it count when under 24 hours older
     * than time, and rows whose did is not in it count when under 7 days older. Category-1000 rows
     * under 30 days older count regardless, and category 101 is left out of both device branches.
     */
    @Override
    public Single<List<String>> fetchUidsSince(final String[] weekDid,
        final long time) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where  (category != 101 and ((did in (");
        final int _inputSize = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        // An empty weekDid makes did in () always false and did not in () always true, so every
        // non-101 row under 7 days older matches. A null element makes did not in (...) never
        // true, so the 7-day branch then matches nothing.
        _stringBuilder.append(") - time < 24*3600*1000)) or (did not in (");
        final int _inputSize_1 = weekDid.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        _stringBuilder.append(") and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 7*24*3600*1000)) )) or (category == 1000 and ((");
        _stringBuilder.append("?");
        _stringBuilder.append(") - time < 30*24*3600*1000))   order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 2 devices give 3 + 2 + 2 = 7. They bind as weekDid 1 and 2, time 3, the same
        // weekDid again at 4 and 5, then time 6 and time 7.
        final int _argCount = 3 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : weekDid) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, time);
        _argIndex = 2 + _inputSize;
        // The second loop binds the same array values again. Placeholders cannot be shared between
        // the IN and NOT IN lists, so each list needs its own copy.
        for (final String _item_1 : weekDid) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item_1);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        _argIndex = 3 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, time);
        final Callable<List<String>> _callable = new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(AlertDaoImpl.this.database, _statement, false);
                try {
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final String _item;
                        _item = _cursor.getString(0);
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
        };
        return Single.fromCallable(_callable);
    }

    /**
     * Returns the largest time over all rows, regardless of user, device or deleted flag. max()
     * without GROUP BY returns exactly one row even on an empty table. The 0 fallback below covers
     * only a cursor with no rows; an empty table instead produces a NULL column, which is read
     * through getLong.
     */
    @Override
    public long latestAlertTime() {
        final String _sql = "select max(time) from alert_info ";
        // A zero-argument query from Room's pool. It is released in the finally block after the
        // cursor closes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // The query runs synchronously on the calling thread, and the single aggregate row is read
        // at once.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Earliest alert time across the whole table, with the same single-row and NULL behaviour as
     * latestAlertTime.
     */
    @Override
    public long oldestAlertTime() {
        final String _sql = "select min(time) from alert_info ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the largest time among rows of the given devices, with no user or deleted filter. An
     * empty did array gives did in (), so no rows qualify and max() returns its one NULL row, the
     * same case as an empty table.
     */
    @Override
    public long latestAlertTime(final String[] did) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("select max(time) from alert_info where did in  (");
        final int _inputSize = did.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The device ids are the only placeholders, one per element. Three devices give 0 + 3 = 3
        // arguments at positions 1 to 3.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : did) {
            // A null element binds NULL. It can never equal a stored did, so it adds no rows to
            // the maximum.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Non-paged form of pagedAlertsFor with the same filter and bind order. It excludes categories 101
     * and 0, keeps only deleted = 0 rows within startTime..endTime inclusive, and loads every
     * match into memory at once.
     */
    @Override
    public List<Alert> queryAlertsInRange(final String userid,
        final String[] did, final long startTime, final long endTime) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * from alert_info where did in (");
        final int _inputSize = did.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and category != 101 and category != 0 and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 3 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : did) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 1 + _inputSize;
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 2 + _inputSize;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3 + _inputSize;
        _statement.bindLong(_argIndex, endTime);
        // Runs synchronously once every argument is bound. The calling thread is blocked for the
        // whole query and the mapping of every row.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Column indexes are resolved once before the loop. Each row then gets a new Alert
            // with all twenty columns copied in.
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            // Sized to the full match count, since this cursor holds every matching row and not
            // one page.
            final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Alert _item_1;
                _item_1 = new Alert();
                final int _tmpCategory;
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
                _item_1.setCategory(_tmpCategory);
                final String _tmpUserid;
                _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
                _item_1.setUserid(_tmpUserid);
                final String _tmpDid;
                _tmpDid = _cursor.getString(_cursorIndexOfDid);
                _item_1.setDid(_tmpDid);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item_1.setTime(_tmpTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item_1.setType(_tmpType);
                final int _tmpSubtype;
                _tmpSubtype = _cursor.getInt(_cursorIndexOfSubtype);
                _item_1.setSubtype(_tmpSubtype);
                final String _tmpVideoUrl;
                _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                _item_1.setVideoUrl(_tmpVideoUrl);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item_1.setImageUrl(_tmpImageUrl);
                final long _tmpExpireTime;
                _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
                _item_1.setExpireTime(_tmpExpireTime);
                final int _tmpClicked;
                _tmpClicked = _cursor.getInt(_cursorIndexOfClicked);
                _item_1.setClicked(_tmpClicked);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                _item_1.setDeleted(_tmpDeleted);
                final boolean _tmpIsmy;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsmy);
                // Any nonzero stored value reads as true, matching the 1 or 0 the adapters write.
                _tmpIsmy = _tmp != 0;
                _item_1.setMy(_tmpIsmy);
                final int _tmpDownloadProgress;
                _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
                _item_1.setDownloadProgress(_tmpDownloadProgress);
                final String _tmpVideoPwd;
                _tmpVideoPwd = _cursor.getString(_cursorIndexOfVideoPwd);
                _item_1.setVideoPwd(_tmpVideoPwd);
                final String _tmpPhotoPwd;
                _tmpPhotoPwd = _cursor.getString(_cursorIndexOfPhotoPwd);
                _item_1.setPhotoPwd(_tmpPhotoPwd);
                final String _tmpMid;
                _tmpMid = _cursor.getString(_cursorIndexOfMid);
                _item_1.setMid(_tmpMid);
                final String _tmpAlertId;
                _tmpAlertId = _cursor.getString(_cursorIndexOfAlertId);
                _item_1.setAlertId(_tmpAlertId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item_1.setName(_tmpName);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item_1.setContent(_tmpContent);
                _item_1.setFaceCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "face_count")));
                _result.add(_item_1);
            }
            return _result;
        } finally {
            // The cursor is closed before _statement.release() in every path, including when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Non-paged form of pagedAlertsByCategory. It adds a fixed category != 0 test and returns all
     * matches at once, newest first.
     */
    @Override
    public List<Alert> queryAlerts(final String userid, final String[] did,
        final long startTime, final long endTime, final int[] category) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * from alert_info where userid = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and did in (");
        final int _inputSize = did.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") and category in (");
        final int _inputSize_1 = category.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
        // Because of the added category != 0 test, a 0 in the category array has no effect. Every
        // other listed value still selects rows, so {0, 5} behaves like {5}.
        _stringBuilder.append(") and category != 0 and time >= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and time <= ");
        _stringBuilder.append("?");
        _stringBuilder.append(" and deleted = 0 order by time desc");
        final String _sql = _stringBuilder.toString();
        // Example: 2 devices and 2 categories give 3 + 2 + 2 = 7. They bind as userid 1, did 2 and
        // 3, category 4 and 5, startTime 6 and endTime 7.
        final int _argCount = 3 + _inputSize + _inputSize_1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // A null userid binds NULL and matches nothing, so an empty list is returned.
        if (userid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userid);
        }
        _argIndex = 2;
        for (final String _item : did) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize;
        for (final int _item_1 : category) {
            _statement.bindLong(_argIndex, _item_1);
            _argIndex ++;
        }
        _argIndex = 2 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, startTime);
        _argIndex = 3 + _inputSize + _inputSize_1;
        _statement.bindLong(_argIndex, endTime);
        // Runs synchronously after binding, with the same guard as the other blocking reads in
        // this class.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Indexes are resolved once by name. A missing column throws before any Alert is
            // built, and the finally block still closes the cursor and releases the query.
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            final int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSubtype = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            final int _cursorIndexOfAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            // Sized to the full result, since this cursor holds every matching row.
            final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Alert _item_2;
                _item_2 = new Alert();
                final int _tmpCategory;
                _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
                _item_2.setCategory(_tmpCategory);
                final String _tmpUserid;
                _tmpUserid = _cursor.getString(_cursorIndexOfUserid);
                _item_2.setUserid(_tmpUserid);
                final String _tmpDid;
                _tmpDid = _cursor.getString(_cursorIndexOfDid);
                _item_2.setDid(_tmpDid);
                final long _tmpTime;
                _tmpTime = _cursor.getLong(_cursorIndexOfTime);
                _item_2.setTime(_tmpTime);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item_2.setType(_tmpType);
                final int _tmpSubtype;
                _tmpSubtype = _cursor.getInt(_cursorIndexOfSubtype);
                _item_2.setSubtype(_tmpSubtype);
                final String _tmpVideoUrl;
                _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
                _item_2.setVideoUrl(_tmpVideoUrl);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item_2.setImageUrl(_tmpImageUrl);
                final long _tmpExpireTime;
                _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
                _item_2.setExpireTime(_tmpExpireTime);
                final int _tmpClicked;
                _tmpClicked = _cursor.getInt(_cursorIndexOfClicked);
                _item_2.setClicked(_tmpClicked);
                final int _tmpDeleted;
                _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
                _item_2.setDeleted(_tmpDeleted);
                final boolean _tmpIsmy;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsmy);
                // Any nonzero value reads as true, consistent with every other mapper in this
                // class.
                _tmpIsmy = _tmp != 0;
                _item_2.setMy(_tmpIsmy);
                final int _tmpDownloadProgress;
                _tmpDownloadProgress = _cursor.getInt(_cursorIndexOfDownloadProgress);
                _item_2.setDownloadProgress(_tmpDownloadProgress);
                final String _tmpVideoPwd;
                _tmpVideoPwd = _cursor.getString(_cursorIndexOfVideoPwd);
                _item_2.setVideoPwd(_tmpVideoPwd);
                final String _tmpPhotoPwd;
                _tmpPhotoPwd = _cursor.getString(_cursorIndexOfPhotoPwd);
                _item_2.setPhotoPwd(_tmpPhotoPwd);
                final String _tmpMid;
                _tmpMid = _cursor.getString(_cursorIndexOfMid);
                _item_2.setMid(_tmpMid);
                final String _tmpAlertId;
                _tmpAlertId = _cursor.getString(_cursorIndexOfAlertId);
                _item_2.setAlertId(_tmpAlertId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item_2.setName(_tmpName);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                _item_2.setContent(_tmpContent);
                _item_2.setFaceCount(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "face_count")));
                _result.add(_item_2);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to Room's pool, both on return and
            // when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
