package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;

import com.dorvania.yicamera.R;

/**
 * The camera's HD resolution (1 HD, 2 super HD, 3 1080p): opened with the current "ResolutionID",
 * it returns the chosen one under the same key; the settings page sets it on the camera.
 */
public class CameraResolutionActivity extends SettingOptionsActivity {
    @Override
    protected int titleRes() {
        return R.string.settings_llresolution;
    }

    @Override
    protected String[] optionTexts() {
        return new String[]{getString(R.string.resolution_high_title), getString(R.string.resolution_super_title),
                getString(R.string.resolution_super1080_title)};
    }

    @Override
    protected int[] optionValues() {
        return new int[]{1, 2, 3};
    }

    @Override
    protected int currentValue() {
        return getIntent().getIntExtra("ResolutionID", -1);
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        finishWith(new Intent().putExtra("ResolutionID", value));
    }
}
