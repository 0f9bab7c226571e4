package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * How long an alarm recording lasts (opened with "uid" and, from the settings page,
 * "RECORD_DURATION_KEY" in seconds): the length given, then the one the camera reports, is
 * checked. A length picked is set on the camera; once it answers, the page closes with RESULT_OK
 * and the length under "RECORD_DURATION_KEY", which the settings page stores on the server.
 */
public class CameraRecoedDurationActivity extends SimpleBarRootActivity {
    private static final int[] DURATIONS = {6, 10, 15, 20, 30, 60};

    private AntsCamera camera;
    private RadioGroup durationsView;
    /** True while a length is being shown, so that showing it sends nothing. */
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.record_duration_title);
        setContentView(R.layout.activity_camera_record_duration);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        durationsView = findView(R.id.rgRecordDuration);
        for (int seconds : DURATIONS) {
            RadioButton button = new RadioButton(this);
            button.setId(seconds);
            button.setText(getString(R.string.record_duration_seconds, seconds));
            durationsView.addView(button);
        }
        show(getIntent().getIntExtra("RECORD_DURATION_KEY", 0));
        durationsView.setOnCheckedChangeListener((group, seconds) -> {
            if (!showing && seconds > 0) {
                showLoading();
                camera.getCommandHelper().setRecordDuration(seconds, new CameraCommandHelper.OnCommandResponse<Integer>() {
                    @Override
                    public void onResult(Integer set) {
                        dismissLoading();
                        setResult(RESULT_OK, new Intent().putExtra("RECORD_DURATION_KEY", (int) set));
                        finish();
                    }

                    @Override
                    public void onError(int errorCode) {
                        dismissLoading();
                        getHelper().showShortToastRes(R.string.network_failed_request);
                    }
                });
            }
        });
        camera.getCommandHelper().getRecordDuration(new CameraCommandHelper.OnCommandResponse<Integer>() {
            @Override
            public void onResult(Integer seconds) {
                show(seconds);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    private void show(int seconds) {
        showing = true;
        if (durationsView.findViewById(seconds) != null) {
            durationsView.check(seconds);
        }
        showing = false;
    }
}
