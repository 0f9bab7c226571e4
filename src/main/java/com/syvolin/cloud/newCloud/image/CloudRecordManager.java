/*
 * Stores the phone's cloud video downloads in table cloud_record of cloud_record.db, one row per
 * CloudRecordInfo, keyed by an autoincrement id. updateRecord inserts a record whose id is 0 and
 * writes the new id back into it, or else rewrites the row with that id. queryRecords reads a
 * user's rows back into new objects, and deleteRecords removes rows by id together with their
 * files. The three record methods are synchronized on the single instance, and each one catches
 * exceptions and logs them instead of throwing.
 */
package com.syvolin.cloud.newCloud.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the cloud video downloads on this phone, one row per CloudRecordInfo, in its own SQLite
 * database.
 */
public class CloudRecordManager {
    private static final String TAG = "CloudRecordManager";
    private static final String TABLE = "cloud_record";

    private static CloudRecordManager instance;

    /**
     * SQLiteOpenHelper creates the database file, and runs onCreate, on the first
     * getWritableDatabase or getReadableDatabase call, not in this constructor.
     */
    private final RecordDbHelper dbHelper;

    private CloudRecordManager(Context context) {
        // The helper keeps the application context rather than the one passed in, so it does not
        // hold on to a shorter-lived context such as an Activity.
        dbHelper = new RecordDbHelper(context.getApplicationContext());
    }

    /**
     * Created lazily on first call, on the application's context.
     */
    public static synchronized CloudRecordManager getInstance() {
        if (instance == null) {
            instance = new CloudRecordManager(BaseApplication.getInstance());
        }
        return instance;
    }

    /**
     * Stores the record's current values. A record not stored yet (id 0) is added and gets its
     * new id; otherwise its row is overwritten.
     */
    public synchronized void updateRecord(CloudRecordInfo info) {
        // Every column except id is written, so an update replaces the whole row with the record's
        // current values.
        ContentValues values = new ContentValues();
        values.put("user_id", info.userId);
        values.put("uid", info.uid);
        values.put("video_speed", info.videoSpeed);
        values.put("start_time", info.startTime);
        values.put("end_time", info.endTime);
        values.put("video_url", info.videoUrl);
        values.put("file_path", info.filePath);
        values.put("status", info.status);
        values.put("size", info.size);
        values.put("progress", info.progress);
        values.put("create_time", info.createTime);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // SQLite AUTOINCREMENT ids start at 1, so id 0 can only mean a record that has never
            // been stored.
            if (info.id == 0) {
                long rowId = db.insert(TABLE, null, values);
                // -1 means the insert failed; the record then stays unstored.
                if (rowId != -1) {
                    info.id = rowId;
                }
            } else {
                // If no row has this id, the update matches nothing: no row changes and nothing is
                // inserted.
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(info.id)});
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "update record failed " + e.toString());
        }
    }

    /**
     * The user's records, newest first (by createTime).
     */
    public synchronized List<CloudRecordInfo> queryRecords(String userId) {
        List<CloudRecordInfo> records = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws. Rows read before
        // such a failure stay in the returned list.
        try (Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, "user_id = ?",
                new String[]{userId}, null, null, "create_time DESC")) {
            while (cursor.moveToNext()) {
                CloudRecordInfo info = new CloudRecordInfo();
                // getColumnIndexOrThrow throws when a column is missing. The catch below logs
                // that, and the rows already read are still returned.
                info.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                info.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                info.uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
                info.videoSpeed = cursor.getInt(cursor.getColumnIndexOrThrow("video_speed"));
                info.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("start_time"));
                info.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("end_time"));
                info.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow("video_url"));
                info.filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                info.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                info.size = cursor.getInt(cursor.getColumnIndexOrThrow("size"));
                info.progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
                info.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("create_time"));
                records.add(info);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "query records failed " + e.toString());
        }
        return records;
    }

    /**
     * Removes the records' rows and their files. Returns false when the store could not be changed.
     */
    public synchronized boolean deleteRecords(List<CloudRecordInfo> records) {
        // Records are removed one at a time, each row followed by its file. If something throws
        // partway through, the earlier records are already gone and the method returns false.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            for (CloudRecordInfo info : records) {
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(info.id)});
                if (!TextUtils.isEmpty(info.filePath)) {
                    // A file that is missing, or that File.delete cannot remove, does not change
                    // the result; only a thrown exception makes it false.
                    new File(info.filePath).delete();
                }
            }
            return true;
        } catch (Exception e) {
            AppLogger.error(TAG, "delete records failed " + e.toString());
            return false;
        }
    }

    private static final class RecordDbHelper extends SQLiteOpenHelper {
        RecordDbHelper(Context context) {
            // The schema is at version 1 and onUpgrade does nothing, so the table layout comes
            // only from onCreate when the file is first made.
            super(context, "cloud_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names must match the keys that updateRecord puts and the names that
            // queryRecords reads back.
            db.execSQL("CREATE TABLE " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, uid TEXT, "
                    + "video_speed INTEGER, start_time INTEGER, end_time INTEGER, video_url TEXT, "
                    + "file_path TEXT, status INTEGER, size INTEGER, progress INTEGER, create_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
