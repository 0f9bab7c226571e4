/*
 * Connects to the camera, reads its device info and sets a switch from the reported gesture mode.
 * It then sends mode 2 or 1 whenever the switch flips. The first read and every change share one
 * reply handler, so after each success the switch shows what the camera reported rather than what
 * was tapped.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The camera's gesture control (opened with "uid"): on when the camera reports gesture mode 2,
 * off at 1 (v2_extend_gesture_mode). Flipping the switch sets the mode on the camera; the
 * switch then shows the mode the camera replies with.
 */
public class CameraIntelligentGestureActivity extends SimpleBarRootActivity {
    private AntsCamera camera;
    private zjSwitch gestureSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gesture_title);
        setContentView(R.layout.activity_camera_intelligent_gesture);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        LabelLayout gestureLayout = findView(R.id.llGesture);
        gestureSwitch = (zjSwitch) gestureLayout.getIndicatorView();
        // A tap anywhere on the row is passed to the switch, so the row and the switch start the
        // same change.
        gestureLayout.setOnClickListener(v -> gestureSwitch.performClick());
        gestureSwitch.setOnSwitchChangedListener((s, on) -> {
            showLoading();
            // On maps to 2 and off to 1, the same mapping Reply.onResult checks.
            camera.getCommandHelper().setGestureMode(on ? 2 : 1, new Reply());
        });
        showLoading();
        camera.getCommandHelper().getDeviceInfo(new Reply());
    }

    /**
     * Used by the first read and by each write. On success it sets the switch from
     * v2_extend_gesture_mode. On error the switch keeps the position it was flipped to and a toast
     * shows.
     */
    private class Reply implements CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
        @Override
        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
            dismissLoading();
            gestureSwitch.setChecked(info.v2_extend_gesture_mode == 2);
        }

        @Override
        public void onError(int errorCode) {
            dismissLoading();
            getHelper().showShortToastRes(R.string.network_failed_request);
        }
    }
}
