/*
 * Offers five lens-correction levels, 0 to 100 in steps of 25, on the shared options page and
 * marks the camera's cached ldc_mode. A pick is sent with setLdcMode. The page stays open
 * afterwards and marks the mode the camera replied with.
 */
package com.dorvania.yicamera.activity.camera.setting;

import com.dorvania.yicamera.R;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * How much the camera of "uid" corrects its lens distortion, in percent: the choice is set on the
 * camera (its ldc_mode) and shown once the camera took it.
 */
public class CameraLdcPercentActivity extends SettingOptionsActivity {
    /**
     * Serves as the labels (25 shows as "25%") and as the values sent to the camera, so each label
     * and its value share an index.
     */
    private static final int[] PERCENTS = {0, 25, 50, 75, 100};

    @Override
    protected int titleRes() {
        return R.string.settings_llldcmodeh20;
    }

    @Override
    protected String[] optionTexts() {
        String[] texts = new String[PERCENTS.length];
        for (int i = 0; i < PERCENTS.length; i++) {
            texts[i] = PERCENTS[i] + "%";
        }
        return texts;
    }

    @Override
    protected int[] optionValues() {
        return PERCENTS;
    }

    @Override
    protected int currentValue() {
        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info = camera == null ? null : camera.getCameraInfo().deviceInfo;
        // -1 when there is no camera or no cached device info to read the level from.
        return info == null ? -1 : info.ldc_mode;
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        if (camera == null) {
            return;
        }
        showLoading();
        camera.getCommandHelper().setLdcMode(value, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp result) {
                dismissLoading();
                // Marks the ldc_mode the camera reports, not the value chosen, so the display
                // follows whatever level the camera settled on.
                showChosen(result.ldc_mode);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showToast(R.string.system_saveFailed);
            }
        });
    }
}
