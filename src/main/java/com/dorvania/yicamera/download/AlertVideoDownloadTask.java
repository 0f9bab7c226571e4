package com.dorvania.yicamera.download;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.AlertDao;
import com.syvolin.base.ui.BaseActivity;

/**
 * Downloads the video of a message-list alert through AlertDao.downloadAlertVideo: into its local
 * file (AlertInfo.getVideoPath), decrypted with its key. The listener hears the saved path, or the
 * failure, once the loading view is dismissed; nothing when the activity is gone or finishing.
 */
public class AlertVideoDownloadTask {
    private final AlertInfo alert;
    private final BaseActivity activity;
    private final DownloadListener listener;

    public AlertVideoDownloadTask(AlertInfo alert, BaseActivity activity, DownloadListener listener) {
        this.alert = alert;
        this.activity = activity;
        this.listener = listener;
    }

    /** params (the alert's videoUrl and local path) are the ones downloadAlertVideo takes itself. */
    public void execute(String... params) {
        AlertDao.getInstance().downloadAlertVideo(activity, alert, listener);
    }

    /** Hears the download as AlertDao's DownloadCallback, under the names the message list gives. */
    public interface DownloadListener extends AlertVideoDownloader.DownloadCallback {
        void onDownloadFailed(AlertInfo alertInfo);

        void onDownloadSuccess(AlertInfo alertInfo, String path);

        @Override
        default void onDownloadFail(AlertInfo alertInfo) {
            onDownloadFailed(alertInfo);
        }
    }
}
