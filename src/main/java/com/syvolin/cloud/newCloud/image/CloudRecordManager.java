package com.syvolin.cloud.newCloud.image;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;

/**
 * Keeps the cloud video downloads on this phone, one row per CloudRecordInfo, in its own SQLite
 * database.
 */
public class CloudRecordManager {
    private static final String TAG = "CloudRecordManager";
    private static final String TABLE = "cloud_record";

    private static CloudRecordManager instance;

    private final RecordDbHelper dbHelper;

    private CloudRecordManager(Context context) {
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
        ContentValues values = new ContentValues();
        values.put("uid", info.uid);
        values.put("video_speed", info.videoSpeed);
        values.put("start_time", info.startTime);
        values.put("end_time", info.endTime);
        values.put("video_url", info.videoUrl);
        values.put("file_path", info.filePath);
        values.put("status", info.status);
        values.put("size", info.size);
        values.put("progress", info.progress);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (info.id == 0) {
                long rowId = db.insert(TABLE, null, values);
                // -1 means the insert failed; the record then stays unstored.
                if (rowId != -1) {
                    info.id = rowId;
                }
            } else {
                db.update(TABLE, values, "id = ?", new String[]{String.valueOf(info.id)});
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "update record failed " + e.toString());
        }
    }

    private static final class RecordDbHelper extends SQLiteOpenHelper {
        RecordDbHelper(Context context) {
            super(context, "cloud_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + "(id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, "
                    + "video_speed INTEGER, start_time INTEGER, end_time INTEGER, video_url TEXT, "
                    + "file_path TEXT, status INTEGER, size INTEGER, progress INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
