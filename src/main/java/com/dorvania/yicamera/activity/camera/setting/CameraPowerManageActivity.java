package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * The camera's power mode (opened with "uid"): 1 performance, 2 balanced, 3 power saving. The
 * mode the camera reports is checked; a mode picked is set on the camera, and the camera's reply
 * is what stays checked.
 */
public class CameraPowerManageActivity extends SimpleBarRootActivity {
    private static final int[] MODE_BUTTONS = {R.id.rbPowerPerformance, R.id.rbPowerBalanced, R.id.rbPowerSaving};

    private AntsCamera camera;
    private RadioGroup modesView;
    /** True while the camera's mode is being shown, so that showing it sends nothing. */
    private boolean showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.power_manage_title);
        setContentView(R.layout.activity_camera_power_manage);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        modesView = findView(R.id.rgPowerMode);
        modesView.setOnCheckedChangeListener((group, checkedId) -> {
            for (int k = 0; k < MODE_BUTTONS.length && !showing; k++) {
                if (MODE_BUTTONS[k] == checkedId) {
                    showLoading();
                    camera.getCommandHelper().setPowerMode(k + 1, new Reply());
                }
            }
        });
        showLoading();
        camera.getCommandHelper().getPowerMode(new Reply());
    }

    private class Reply implements CameraCommandHelper.OnCommandResponse<Integer> {
        @Override
        public void onResult(Integer mode) {
            dismissLoading();
            if (mode >= 1 && mode <= MODE_BUTTONS.length) {
                showing = true;
                modesView.check(MODE_BUTTONS[mode - 1]);
                showing = false;
            }
        }

        @Override
        public void onError(int errorCode) {
            dismissLoading();
            getHelper().showShortToastRes(R.string.network_failed_request);
        }
    }
}
