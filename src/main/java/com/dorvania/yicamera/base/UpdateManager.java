/*
 * Asks the upgrade API whether a newer build than the installed one exists and reports the answer
 * as a toast. The installed versionName is cut at its first underscore before it is sent, and a
 * missing name is sent as empty. For a BaseActivity, a non-silent check shows a loading indicator
 * that either outcome dismisses. A silent check toasts only when a newer version exists, and other
 * activities get no toast at all.
 */
package com.dorvania.yicamera.base;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.cloud.newCloud.image.AppUpgradeApi;
import com.syvolin.log.AntsLog;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The app's update check: asks the cloud whether a newer version of this one exists
 * (AppUpgradeApi.getUpgradeInfo, status 1: there is one) and tells the user.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * Checks for a newer version; silent tells only of one that exists, otherwise "up to date"
     * and a failure are told too.
     */
    public void checkUpdate(Activity activity, boolean silent) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        // versionName may be null even when the package is found, so the contains call below needs
        // this guard.
        if (version == null) {
            version = "";
        }
        // For example, "2.1.0_beta" becomes "2.1.0", the form the server is asked about.
        if (version.contains("_")) {
            version = version.substring(0, version.indexOf("_"));
        }
        BaseActivity screen = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        if (screen != null && !silent) {
            screen.showLoading();
        }
        // Results come back on the main thread because the callbacks touch the activity's views
        // and toasts.
        AppUpgradeApi.getInstance().getUpgradeInfo(version)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // dismissLoading runs even for silent checks, where no loading was shown.
                    if (screen != null) {
                        screen.dismissLoading();
                        if (info.getStatus() == 1) {
                            screen.getHelper().showShortToastRes(R.string.update_new_version);
                        } else if (!silent) {
                            screen.getHelper().showShortToastRes(R.string.update_latest_version);
                        }
                    }
                }, error -> {
                    AntsLog.e(TAG, "update check failed " + error);
                    if (screen != null) {
                        screen.dismissLoading();
                        if (!silent) {
                            screen.getHelper().showShortToastRes(R.string.network_failed_request);
                        }
                    }
                });
    }
}
