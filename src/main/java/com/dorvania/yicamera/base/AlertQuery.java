package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.callback.AlertListCallback;
import com.dorvania.yicamera.db.AlertDao;
import com.dorvania.yicamera.db.AlertTimeDao;
import com.syvolin.base.prefs.PreferenceHelper;

import java.util.List;

/**
 * Brings the signed-in account's alerts up to date from the cloud (AlertDao) and answers with a
 * page of them. The time of the newest alert it saw is kept per user (AlertTimeDao), so the next
 * sync starts there.
 */
public class AlertQuery {
    private static final AlertQuery INSTANCE = new AlertQuery();

    public interface Callback<T> {
        void onResult(boolean success, int code, T result, int alertUnReadCount);
    }

    public static AlertQuery getInstance() {
        return INSTANCE;
    }

    /**
     * Positions [from, to) of the alerts of camera did (empty: every camera) between startTime
     * and endTime (seconds), newest first; alertUnReadCount counts the unread ones among them.
     * Answers on the main thread.
     */
    public void queryAlerts(String did, long startTime, long endTime, int from, int to, Callback<List<AlertInfo>> callback) {
        String account = PreferenceHelper.getInstance().getString("USER_NAME");
        String userId = UserManager.getInstance().getUserId();
        AlertDao.getInstance().queryLatest(account, did, null, startTime * 1000, endTime * 1000, from, to,
                new AlertListCallback<List<AlertInfo>>() {
                    @Override
                    public void onUpdate() {
                    }

                    @Override
                    public void onSuccess(List<AlertInfo> result) {
                        int unread = 0;
                        long newest = 0;
                        for (AlertInfo alert : result) {
                            if (alert.status == 0) {
                                unread++;
                            }
                            newest = Math.max(newest, alert.alertTime / 1000);
                        }
                        if (newest > 0) {
                            AlertTimeDao.getInstance().getDao().setLastAlertTime(userId, newest);
                        }
                        callback.onResult(true, 20000, result, unread);
                    }

                    @Override
                    public void onFailure() {
                        callback.onResult(false, -1, null, 0);
                    }
                });
    }
}
