package com.dorvania.yicamera.upload;

import android.graphics.Bitmap;

import com.dorvania.yicamera.task.SaveImageTask;

import java.io.File;

/**
 * Stores the camera's last snapshot under its name (the path DeviceInfo gives it, which the device
 * list and the player show before the first frame). A request can be sent again with another
 * bitmap and name; each createTask takes the values set at that moment.
 */
public class Uploader {
    public interface UploadCallback {
        void onComplete(String url);

        void onFailure();
    }

    public static class UploadRequest {
        private Bitmap bitmap;
        private String name;
        private UploadCallback callback;

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCallback(UploadCallback callback) {
            this.callback = callback;
        }

        public SaveImageTask createTask() {
            final UploadCallback done = callback;
            File folder = new File(name).getParentFile();
            if (folder != null) folder.mkdirs();
            return new SaveImageTask.Builder().setBitmap(bitmap).setPath(name)
                    .setCallback(new SaveImageTask.Callback() {
                        @Override
                        public void onComplete(String saveUrl) {
                            if (done != null) done.onComplete(saveUrl);
                        }

                        @Override
                        public void onFailure() {
                            if (done != null) done.onFailure();
                        }
                    }).build();
        }
    }
}
