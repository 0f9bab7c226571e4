/*
 * Fills the rows of SettingOptionsActivity with five volume steps and sends a tapped step to the
 * camera. The row shown as chosen always comes from the volume the camera reports, both when the
 * page resumes and after a change, never from the tap itself. When no device matched "uid", camera
 * is null and nothing is queried or sent.
 */
package com.dorvania.yicamera.activity.camera.setting;

import com.dorvania.yicamera.R;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The speaker volume of the camera of "uid", in percent: the choice is set on the camera and shown
 * once the camera took it; the page opens on the volume the camera reports.
 */
public class CameraVolumeSettingActivity extends SettingOptionsActivity {
    /**
     * These steps are both the option values and, with "%" appended, the row texts, so index i of
     * each array refers to the same option.
     */
    private static final int[] VOLUMES = {0, 25, 50, 75, 100};

    @Override
    protected int titleRes() {
        return R.string.settings_llvolumesetting;
    }

    @Override
    protected String[] optionTexts() {
        String[] texts = new String[VOLUMES.length];
        for (int i = 0; i < VOLUMES.length; i++) {
            // For example, 25 becomes "25%".
            texts[i] = VOLUMES[i] + "%";
        }
        return texts;
    }

    @Override
    protected int[] optionValues() {
        return VOLUMES;
    }

    @Override
    protected int currentValue() {
        // -1 matches no step, so onCreate selects no row; the selection waits for the camera's
        // reply.
        return -1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (camera != null) {
            // The volume is read again on every resume, and on error the rows keep what they
            // showed.
            camera.getCommandHelper().getBabyDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
                @Override
                public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp result) {
                    // A reported volume that is not a step, say 40, leaves every row unselected,
                    // since showChosen selects only an exact match.
                    showChosen(result.palyer_volume);
                }

                @Override
                public void onError(int error) {
                }
            });
        }
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        if (camera == null) {
            return;
        }
        showLoading();
        // The cast to byte holds every step, because 100 is below 127.
        camera.getCommandHelper().setBabyPlayerVolume((byte) value, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp result) {
                dismissLoading();
                showChosen(result.palyer_volume);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                // On failure the selection stays as it was.
                getHelper().showToast(R.string.system_saveFailed);
            }
        });
    }
}
