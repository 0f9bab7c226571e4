/*
 * Runs a chain of steps. It reads the camera's version, asks the cloud whether a newer one exists,
 * and shows the upgrade button only when one does. An upgrade sends latestVersion to the camera,
 * then asks for progress on the activity's handler once a second until the camera reports 100. At
 * that point the version is read again without the cloud check. onDestroy clears any queued
 * progress request.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The camera's firmware (opened with "uid"): the version the camera runs, the newest one the
 * server offers for it (v2/device/firmware), and the upgrade to it, whose progress the camera is
 * asked for each second until it reaches 100; then the camera's new version shows.
 */
public class CameraUpgradeActivity extends SimpleBarRootActivity {
    /**
     * The delay before each progress request, including the first one after the camera accepts the
     * upgrade.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000L;

    private DeviceInfo device;
    private AntsCamera camera;
    private TextView currentView, newView, progressView;
    private View upgradeButton;
    /**
     * Set only when the server reports a new version; upgrade sends it. The button that calls
     * upgrade becomes visible only after this is set.
     */
    private String latestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.upgrade_title);
        setContentView(R.layout.activity_camera_upgrade);
        currentView = findView(R.id.tvCurrentVersion);
        newView = findView(R.id.tvNewVersion);
        progressView = findView(R.id.tvUpgradeProgress);
        upgradeButton = findView(R.id.btnUpgrade);
        upgradeButton.setOnClickListener(v -> upgrade());
        device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        showLoading();
        // true adds the server check. After an upgrade, readVersion(false) skips it and shows the
        // latest-version text instead.
        readVersion(true);
    }

    /** Asks the camera its version; then, if check, asks the server for a newer one. */
    private void readVersion(final boolean check) {
        camera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
            @Override
            public void onResult(String version) {
                // Written into the device object before anything is shown, so the device holds the
                // firmware version the camera reported.
                device.firmwareVersion = version;
                currentView.setText(getString(R.string.upgrade_current, version));
                if (check) {
                    checkNewVersion(version);
                } else {
                    dismissLoading();
                    newView.setText(R.string.upgrade_latest);
                }
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                newView.setText(R.string.network_failed_request);
            }
        });
    }

    private void checkNewVersion(String version) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", device.uid);
        params.put("version", version);
        CloudApi.requestSigned("v2/device/firmware", CloudApi.METHOD_GET, params).enqueue(new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeResponse(JSONObject reply) {
                dismissLoading();
                JSONObject data = reply.optJSONObject("data");
                // A code other than 20000 and missing data both show the request-failure text, and
                // the upgrade button stays hidden.
                if (reply.optInt("code") != 20000 || data == null) {
                    newView.setText(R.string.network_failed_request);
                } else if (data.optBoolean("hasNewVersion")) {
                    latestVersion = data.optString("latestVersion");
                    newView.setText(getString(R.string.upgrade_new, latestVersion, data.optString("updateDescription")));
                    upgradeButton.setVisibility(View.VISIBLE);
                } else {
                    newView.setText(R.string.upgrade_latest);
                }
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                dismissLoading();
                newView.setText(R.string.network_failed_request);
            }
        });
    }

    private void upgrade() {
        // Hiding the button keeps a second upgrade from being sent while one runs. An error shows
        // the button again so the user can retry.
        upgradeButton.setVisibility(View.GONE);
        progressView.setText(getString(R.string.upgrade_progress, 0));
        camera.getCommandHelper().upgradeFirmware(latestVersion, new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer result) {
                // The camera's acceptance only starts the polling; the result value is not read.
                askProgress();
            }

            @Override
            public void onError(int errorCode) {
                progressView.setText(R.string.upgrade_failed);
                upgradeButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void askProgress() {
        // A reply that comes after the page has closed asks no more.
        if (isDestroyed()) {
            return;
        }
        // Each request is posted one interval later, and its reply schedules the next. A reply of
        // 40 asks again, while 100 shows loading and reads the new version.
        getHandler().postDelayed(() -> camera.getCommandHelper().getUpgradeProgress(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer percent) {
                progressView.setText(getString(R.string.upgrade_progress, percent));
                if (percent < 100) {
                    askProgress();
                } else {
                    showLoading();
                    readVersion(false);
                }
            }

            @Override
            public void onError(int errorCode) {
                // An error keeps polling at the same interval until a reply reaches 100 or the
                // page is destroyed.
                askProgress();
            }
        }), PROGRESS_INTERVAL_MS);
    }

    @Override
    protected void onDestroy() {
        // Drops the queued progress request so no delayed command is sent after the activity is
        // gone. Replies already in flight stop at the isDestroyed check.
        getHandler().removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
