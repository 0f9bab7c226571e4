package com.dorvania.yicamera.activity.cloud;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * What always-on monitoring of a battery camera needs, and whether the camera has it: its charger
 * plugged in ("DEVICE_POWER") and an all-day cloud plan ("DEVICE_CLOUD"), for "DEVICE_UID".
 */
@Route(path = "/system/monitor_condition")
public class MonitoringConditionActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring_condition);
        setTitle(R.string.devicelist_monitoring_title);
        boolean power = getIntent().getBooleanExtra("DEVICE_POWER", false);
        boolean cloud = getIntent().getBooleanExtra("DEVICE_CLOUD", false);
        show(findViewById(R.id.tvPowerState), power);
        show(findViewById(R.id.tvCloudState), cloud);
    }

    private void show(TextView view, boolean met) {
        view.setText(met ? R.string.devicelist_condition_met : R.string.devicelist_condition_unmet);
        view.setSelected(met);
    }
}
