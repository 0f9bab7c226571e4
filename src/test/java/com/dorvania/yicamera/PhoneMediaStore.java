package com.dorvania.yicamera;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test helper: the phone's media store (MediaStore's "media" provider) and its media scanner,
 * which Robolectric does not have. The provider keeps images, videos and audio with their
 * thumbnails in an in-memory SQLite database and answers queries and deletes as the phone's does;
 * the scanner indexes the file of each ACTION_MEDIA_SCANNER_SCAN_FILE broadcast (the way the app
 * tells of a saved snapshot or video), with a video's or a song's length from its
 * MediaMetadataRetriever (ShadowMediaMetadataRetriever in a test).
 */
public class PhoneMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider and the scanner with the application. */
    public static PhoneMediaStore install(Context context) {
        final PhoneMediaStore store = Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                store.scan(intent.getData().getPath());
            }
        }, filter);
        return store;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)");
        db.execSQL("CREATE TABLE image_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, duration INTEGER)");
        db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, video_id INTEGER)");
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title_key TEXT, duration INTEGER, is_music INTEGER)");
        return true;
    }

    /** Indexes the file at path by its kind (.jpg/.png image, .mp4 video, .mp3 audio). */
    public void scan(String path) {
        String name = new File(path).getName();
        ContentValues values = new ContentValues();
        values.put("_data", path);
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            db.insert("images", null, values);
        } else if (name.endsWith(".mp4")) {
            values.put("duration", length(path));
            db.insert("video", null, values);
        } else if (name.endsWith(".mp3")) {
            values.put("_display_name", name);
            values.put("title_key", name.toLowerCase());
            values.put("duration", length(path));
            values.put("is_music", 1);
            db.insert("audio", null, values);
        }
    }

    private static long length(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** content://media/external/{images,video,audio}/{media,thumbnails} */
    private static String table(Uri uri) {
        String kind = uri.getPathSegments().get(1);
        boolean thumbnails = "thumbnails".equals(uri.getPathSegments().get(2));
        if ("images".equals(kind)) {
            return thumbnails ? "image_thumbnails" : "images";
        }
        if ("video".equals(kind)) {
            return thumbnails ? "video_thumbnails" : "video";
        }
        return "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
