package com.dorvania.yicamera.download;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.bean.AlertInfo;
import com.syvolin.base.ui.BaseActivity;

/**
 * Downloads the video of an alert of the cloud's alert list (AlertInfo) into its local file
 * (AlertInfo.getVideoPath), decrypted with its videoPwd, through DownloadAlertVideoTask; the
 * callback hears the end on the main thread while the activity lives.
 */
public class AlertVideoDownloader {

    public interface DownloadCallback {
        void onDownloadSuccess(AlertInfo alertInfo, String result);

        void onDownloadFail(AlertInfo alertInfo);
    }

    public static void download(BaseActivity activity, final AlertInfo alertInfo, final DownloadCallback callback) {
        // the task writes the file but makes no folder
        new java.io.File(alertInfo.getVideoPath(activity)).getParentFile().mkdirs();
        new DownloadAlertVideoTask(Alert.from(alertInfo), activity, new DownloadAlertVideoTask.DownloadCallback() {
            @Override
            public void onDownloadSuccess(Alert a, String path) {
                callback.onDownloadSuccess(alertInfo, path);
            }

            @Override
            public void onDownloadFailed(Alert a) {
                callback.onDownloadFail(alertInfo);
            }
        }).execute(alertInfo.videoUrl, alertInfo.getVideoPath(activity));
    }
}
