/*
 * Fills the shared options page with three night-vision choices and marks the one from the
 * camera's cached device info. A pick is sent with setDayNight. The page closes with the value
 * only when the camera answers; an error keeps it open with a toast.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;

import com.dorvania.yicamera.R;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The camera's night vision (1 auto, 2 off, 3 on): the choice is set on the camera of "uid", and
 * once the camera took it the page returns it as "InfraredID".
 */
public class CameraInfraredSettingActivity extends SettingOptionsActivity {
    @Override
    protected int titleRes() {
        return R.string.settings_llnightvisionh21;
    }

    @Override
    protected String[] optionTexts() {
        return new String[]{getString(R.string.system_auto), getString(R.string.system_off), getString(R.string.system_on)};
    }

    @Override
    protected int[] optionValues() {
        return new int[]{1, 2, 3};
    }

    @Override
    protected int currentValue() {
        // -1 stands for an unknown mode when there is no camera or no cached device info yet.
        // Otherwise it is day_night_mode as last cached, so 3 matches the third option.
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = camera == null ? null : camera.getCameraInfo().deviceInfo;
        return info == null ? -1 : info.day_night_mode;
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        if (camera == null) {
            return;
        }
        showLoading();
        camera.getCommandHelper().setDayNight(value, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                // Returns the value that was sent, not a field of result. Picking the second
                // option returns InfraredID 2.
                finishWith(new Intent().putExtra("InfraredID", value));
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showToast(R.string.system_saveFailed);
            }
        });
    }
}
