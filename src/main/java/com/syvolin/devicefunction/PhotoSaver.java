package com.syvolin.devicefunction;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a snapshot (a PTZ preset's picture) as a JPEG in the app's files ("presets", or "album"
 * when it is meant for the album) and tells the callback its path, or null when it could not be
 * written.
 */
public class PhotoSaver {
    public interface SaveCallback {
        void onSaved(String imagePath);
    }

    public static void save(Bitmap bitmap, boolean toAlbum, Context context, SaveCallback callback) {
        File folder = new File(context.getFilesDir(), toAlbum ? "album" : "presets");
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        String path = null;
        if (folder.isDirectory() || folder.mkdirs()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    path = file.getAbsolutePath();
                }
            } catch (IOException e) {
                path = null;
            }
        }
        callback.onSaved(path);
    }
}
