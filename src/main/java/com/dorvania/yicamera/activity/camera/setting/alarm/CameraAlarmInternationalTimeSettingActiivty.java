package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The alert period (opened by CameraAlarmNotifyActivity for a result, with "alertFlag" and
 * "Timeperiods"): all day (flag "1") or the custom schedule (flag "3"), whose hours and days
 * CameraAlarmCustomizeActivity edits. The choice goes back as "alertFlag" with "Timeperiods";
 * going back hands back nothing, so the caller keeps its values.
 */
public class CameraAlarmInternationalTimeSettingActiivty extends SimpleBarRootActivity {
    private static final int REQUEST_CUSTOM = 1;

    private RadioGroup periodsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cameraSetting_alert_period);
        setContentView(R.layout.activity_camera_alarm_period);
        periodsView = findView(R.id.rgAlertPeriod);
        showFlag();
        findView(R.id.rbAlertAllDay).setOnClickListener(v -> done("1", getIntent().getStringExtra("Timeperiods")));
        findView(R.id.rbAlertCustom).setOnClickListener(v -> startActivityForResult(
                new Intent(this, CameraAlarmCustomizeActivity.class).putExtras(getIntent()), REQUEST_CUSTOM));
    }

    private void showFlag() {
        String flag = getIntent().getStringExtra("alertFlag");
        periodsView.check("3".equals(flag) ? R.id.rbAlertCustom : "1".equals(flag) ? R.id.rbAlertAllDay : -1);
    }

    private void done(String flag, String periods) {
        setResult(RESULT_OK, new Intent().putExtra("alertFlag", flag).putExtra("Timeperiods", periods));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CUSTOM && resultCode == RESULT_OK) {
            done("3", data.getStringExtra("Timeperiods"));
        } else if (requestCode == REQUEST_CUSTOM) {
            showFlag();
        }
    }
}
