package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvolin.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Local SQLite store of the videos being downloaded into the album, one row per file, read
 * through getDao().
 */
public class ConfigDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "video_download";

    private static ConfigDbHelper instance;

    private final Dao dao = new Dao();

    private ConfigDbHelper(Context context) {
        super(context, "config.db", null, 1);
    }

    /**
     * Created lazily on first call, on the application's context.
     */
    public static synchronized ConfigDbHelper getInstance() {
        if (instance == null) {
            instance = new ConfigDbHelper(BaseApplication.getInstance());
        }
        return instance;
    }

    public Dao getDao() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, video_file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public class Dao {
        /**
         * Every row whose column holds value, in insertion order, each as its column values. A
         * column the table does not have throws SQLiteException.
         */
        public List<ContentValues> queryByColumn(String column, String value) {
            List<ContentValues> rows = new ArrayList<>();
            Cursor cursor = getReadableDatabase().query(TABLE, null, column + " = ?", new String[]{value},
                    null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    ContentValues row = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, row);
                    rows.add(row);
                }
            } finally {
                cursor.close();
            }
            return rows;
        }
    }
}
