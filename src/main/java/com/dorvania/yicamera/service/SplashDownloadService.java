/*
 * onStartCommand reads the app config once and hands it to one worker thread, which runs the cloud
 * storage section first and the ad animation second, then stops this start. Each section's
 * download method fetches its files through save, which streams a response body into a file and
 * reports success as a boolean. Only when that boolean is true for every file does the section get
 * recorded through AdPathHelper.
 */
package com.dorvania.yicamera.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvania.yicamera.config.AdAnimation;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.CloudStorage;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads, on a thread of its own, what the app config names for the cloud storage page (its
 * images, to AdPathHelper.getStoragePath(i)) and the ad animation (to getAdPath()), then keeps
 * the sections as downloaded and stops. A section is kept only when all its files came.
 */
public class SplashDownloadService extends Service {
    private static final String TAG = "SplashDownloadService";
    /**
     * One client shared by every save call of this service instance.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Read on the calling thread before the worker starts; the worker then uses this one
        // snapshot for both sections.
        final AppConfig config = AdPathHelper.getAppConfig();
        new Thread(() -> {
            download(config.cloudStorage);
            download(config.adAnimation);
            // stopSelf(startId) stops the service only if no later start has arrived since this
            // one, so a newer start's work is not cut short.
            stopSelf(startId);
        }).start();
        // If the process is killed, the system does not restart the service to retry the
        // downloads.
        return START_NOT_STICKY;
    }

    private void download(CloudStorage cloudStorage) {
        if (cloudStorage == null || !cloudStorage.parsed) {
            return;
        }
        // Image i goes to its own path getStoragePath(i). The first failed image returns at once,
        // so setCloudStorage is skipped, and files saved before it stay on disk without being
        // recorded.
        for (int i = 0; i < cloudStorage.imageUrls.size(); i++) {
            if (!save(cloudStorage.imageUrls.get(i), AdPathHelper.getStoragePath(i))) {
                return;
            }
        }
        AdPathHelper.setCloudStorage(cloudStorage);
    }

    private void download(AdAnimation adAnimation) {
        if (adAnimation == null || !adAnimation.parsed || TextUtils.isEmpty(adAnimation.url)) {
            return;
        }
        if (save(adAnimation.url, AdPathHelper.getAdPath())) {
            AdPathHelper.setAdAnimation(adAnimation);
        }
    }

    private boolean save(String url, String path) {
        File file = new File(path);
        // The folder is created first; if that fails, opening the FileOutputStream throws an
        // IOException, which is caught below.
        file.getParentFile().mkdirs();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body counts as failure, and the file is never opened.
            if (!response.isSuccessful() || response.body() == null) {
                AntsLog.e(TAG, "download " + url + " failed: " + response.code());
                return false;
            }
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and stops at end of stream, where read returns -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException | IllegalArgumentException e) {
            AntsLog.e(TAG, "download " + url + " failed: " + e);
            return false;
        }
    }
}
