/*
 * Build a task with Builder, then execute it. doInBackground writes the bitmap to path on a worker
 * thread, and onPostExecute turns the boolean result into a single callback call on the main
 * thread. onComplete receives the same path that was set on the builder.
 */
package com.dorvania.yicamera.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a JPEG file in the background; the callback comes on the main thread with
 * the file's path, or onFailure when it could not be written.
 */
public class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
    public interface Callback {
        void onComplete(String saveUrl);

        void onFailure();
    }

    public static class Builder {
        private Bitmap bitmap;
        private String path;
        private Callback callback;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public SaveImageTask build() {
            return new SaveImageTask(bitmap, path, callback);
        }
    }

    private final Bitmap bitmap;
    private final String path;
    private final Callback callback;

    private SaveImageTask(Bitmap bitmap, String path, Callback callback) {
        this.bitmap = bitmap;
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is the highest JPEG quality. If compress returns false, onFailure is
            // called.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // A path that cannot be opened, such as one in a missing folder, also ends here and
            // reports failure.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        // With no callback set, the result is dropped.
        if (callback == null) return;
        if (saved) {
            callback.onComplete(path);
        } else {
            callback.onFailure();
        }
    }
}
