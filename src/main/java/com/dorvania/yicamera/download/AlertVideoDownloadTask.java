package com.dorvania.yicamera.download;

import android.os.AsyncTask;

import com.dorvania.yicamera.bean.AlertInfo;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the video of a message-list alert from params[0] into the file at params[1], as
 * DownloadAlertVideoTask does for an Alert: the listener hears the saved path, or the failure,
 * once the loading view is dismissed; nothing when the activity is gone or finishing.
 */
public class AlertVideoDownloadTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "AlertVideoDownloadTask";
    private final AlertInfo alert;
    private final WeakReference<BaseActivity> activityRef;
    private final DownloadListener listener;

    public AlertVideoDownloadTask(AlertInfo alert, BaseActivity activity, DownloadListener listener) {
        this.alert = alert;
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        File file = new File(params[1]);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(15000);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[2048];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return params[1];
        } catch (Exception e) {
            AntsLog.d(TAG, "download failed: " + e);
            // No broken video is left behind.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String path) {
        BaseActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.dismissLoading();
        if (path != null) {
            listener.onDownloadSuccess(alert, path);
        } else {
            listener.onDownloadFailed(alert);
        }
    }

    public interface DownloadListener {
        void onDownloadFailed(AlertInfo alertInfo);

        void onDownloadSuccess(AlertInfo alertInfo, String path);
    }
}
