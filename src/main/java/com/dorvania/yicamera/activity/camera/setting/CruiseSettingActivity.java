package com.dorvania.yicamera.activity.camera.setting;

import com.dorvania.yicamera.R;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * Whether the PTZ camera of "uid" cruises (turns through its views on its own): off or on, set on
 * the camera and shown once the camera took it.
 */
public class CruiseSettingActivity extends SettingOptionsActivity {
    private int chosen = -1;

    @Override
    protected int titleRes() {
        return R.string.settings_llcruisesetting;
    }

    @Override
    protected String[] optionTexts() {
        return new String[]{getString(R.string.system_off), getString(R.string.system_on)};
    }

    @Override
    protected int[] optionValues() {
        return new int[]{0, 1};
    }

    @Override
    protected int currentValue() {
        return chosen;
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        if (camera == null) {
            return;
        }
        showLoading();
        camera.getCommandHelper().setPtzCruiseState(value == 1, new CameraCommandHelper.OnCommandResponse<byte[]>() {
            @Override
            public void onResult(byte[] result) {
                dismissLoading();
                chosen = value;
                showChosen(value);
            }

            @Override
            public void onError(int error) {
                dismissLoading();
                getHelper().showToast(R.string.system_saveFailed);
            }
        });
    }
}
