package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Opened by CameraAlarmNotifyActivity (for a result, by the extras it names there). Only its
 * title bar is written yet: going back hands back no result, so the caller keeps its values.
 */
public class CameraSceneSettingActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cameraSetting_detect_timeplan);
    }
}
