package com.syvolin.cloud.newCloud.image;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorvania.yicamera.callback.CloudApi;
import com.google.gson.Gson;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.log.AppLogger;
import com.syvolin.cloud.newCloud.bean.AppUpgradeInfoBean;

import org.json.JSONObject;

import io.reactivex.Observable;

/**
 * Singleton that keeps the server's upgrade information for the running app version.
 */
public class AppUpgradeApi {
    private static final String TAG = "AppUpgradeApi";
    private static AppUpgradeApi instance;

    /**
     * The data object of the last successful reply, null until one arrives.
     */
    private volatile JSONObject upgradeInfo;

    /**
     * The cloud server's requests, set by the cloud component (init).
     */
    com.syvolin.cloud.newCloud.api.CloudRepository repository;

    public static synchronized AppUpgradeApi getInstance() {
        if (instance == null) {
            instance = new AppUpgradeApi();
        }
        return instance;
    }

    /**
     * Fetches the upgrade information for this package and its version name, sending the part of
     * the name before the first "_" ("3.2.1_beta" sends "3.2.1"). It returns at once; the reply
     * arrives on an io thread. Only result code 20000 with a data object replaces the kept
     * information, and a failure is only logged.
     */
    public void refresh() {
        Context context = BaseApplication.getInstance();
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error(TAG, "upgrade info not requested, no package info " + e);
            return;
        }
        String appCode = versionName == null ? "" : versionName;
        if (appCode.contains("_")) {
            appCode = appCode.substring(0, appCode.indexOf("_"));
        }
        CloudApi.getAppVersion(context.getPackageName(), appCode)
                .subscribe(response -> {
                    JSONObject data = response.optJSONObject("data");
                    if (response.optInt("code", -1) == 20000 && data != null) {
                        upgradeInfo = data;
                        AppLogger.debugTagged(TAG, "upgrade info " + data);
                    } else {
                        AppLogger.error(TAG, "upgrade info refused " + response);
                    }
                }, error -> AppLogger.error(TAG, "upgrade info failed " + error));
    }

    /**
     * The server's upgrade information for this package at version appCode, from the same call as
     * refresh, as the bean of its data object. A reply other than result code 20000 with a data
     * object ends in an OkHttpException with the reply's code; the kept information is not changed.
     */
    public Observable<AppUpgradeInfoBean> getUpgradeInfo(String appCode) {
        Context context = BaseApplication.getInstance();
        return CloudApi.getAppVersion(context.getPackageName(), appCode)
                .map(response -> {
                    JSONObject data = response.optJSONObject("data");
                    if (response.optInt("code", -1) != 20000 || data == null) {
                        throw new OkHttpException(response.optInt("code", -1), response.optString("message"));
                    }
                    return new Gson().fromJson(data.toString(), AppUpgradeInfoBean.class);
                });
    }

    /**
     * Has the cloud component (CloudFacade.init, which calls this) fill the injected fields.
     */
    public void init() {
        com.syvolin.cloud.newCloud.CloudFacade.getComponent().inject(this);
    }

    /** The page that sells the Cove service (the banners' Cove link; "" when none is set). */
    public String getCoveBuyUrl() {
        return BannerManager.Companion.getInstance().getCoveUrl();
    }
}
