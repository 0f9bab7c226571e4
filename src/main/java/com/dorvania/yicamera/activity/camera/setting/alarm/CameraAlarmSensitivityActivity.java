package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Picks the camera's motion sensitivity: 0 high, 1 middle, 2 low (the levels
 * CameraAlarmNotifyActivity shows). A pick is handed back at once as the result
 * "AlarmSensitivityID"; the level passed in under the same name is marked.
 */
public class CameraAlarmSensitivityActivity extends SimpleBarRootActivity {
    private static final int[] ROWS = {R.id.tvSensitivityHigh, R.id.tvSensitivityMiddle, R.id.tvSensitivityLow};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_sensitivity_level);
        setTitle(R.string.cameraSetting_alert_sensitivity);
        int current = getIntent().getIntExtra("AlarmSensitivityID", -1);
        for (int i = 0; i < ROWS.length; i++) {
            TextView row = findView(ROWS[i]);
            row.setSelected(i == current);
            final int level = i;
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, new Intent().putExtra("AlarmSensitivityID", level));
                finish();
            });
        }
    }
}
