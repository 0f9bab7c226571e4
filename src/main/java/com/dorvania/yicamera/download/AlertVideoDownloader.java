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
        Alert alert = new Alert();
        alert.setAlertId(alertInfo.alertId);
        alert.setDid(alertInfo.uid);
        alert.setTime(alertInfo.alertTime);
        alert.setType(alertInfo.alertType);
        alert.setSubtype(alertInfo.subType);
        alert.setVideoUrl(alertInfo.videoUrl);
        alert.setVideoPwd(alertInfo.videoPwd);
        new DownloadAlertVideoTask(alert, activity, new DownloadAlertVideoTask.DownloadCallback() {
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
