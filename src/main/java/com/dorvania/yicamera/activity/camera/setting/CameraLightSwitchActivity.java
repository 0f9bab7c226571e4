package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;

import com.dorvania.yicamera.R;

/**
 * The camera's light switch mode (array_light_switch's entries): opened with the current
 * "LightSwitch" and the white light's duration "result", it returns the chosen mode under
 * "LightSwitch" and the duration under "result"; the settings page sets both on the camera.
 */
public class CameraLightSwitchActivity extends SettingOptionsActivity {
    @Override
    protected int titleRes() {
        return R.string.settings_lllightswitch;
    }

    @Override
    protected String[] optionTexts() {
        return getResources().getStringArray(R.array.array_light_switch);
    }

    @Override
    protected int[] optionValues() {
        int[] values = new int[optionTexts().length];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        return values;
    }

    @Override
    protected int currentValue() {
        return getIntent().getIntExtra("LightSwitch", -1);
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        finishWith(new Intent().putExtra("LightSwitch", value).putExtra("result", getIntent().getIntExtra("result", 0)));
    }
}
