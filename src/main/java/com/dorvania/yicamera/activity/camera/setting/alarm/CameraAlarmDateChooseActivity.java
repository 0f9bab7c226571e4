/*
 * Shows one check box per entry of alert_calendar_time and checks those whose 1-based position is
 * in the incoming list. On done, it returns the checked positions joined by commas.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorvania.yicamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses the days a schedule repeats on: extra "CustomizeAlertDateIndex" in and out, the chosen
 * days as a comma-separated list of 1 (Sunday) to 7; no day chosen gives "" (once).
 */
public class CameraAlarmDateChooseActivity extends Activity {
    /**
     * The same key carries the list in and the result out.
     */
    public static final String EXTRA_DAYS = "CustomizeAlertDateIndex";
    private final List<CheckBox> boxes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_date_choose);
        LinearLayout days = findViewById(R.id.llDays);
        String chosen = getIntent().getStringExtra(EXTRA_DAYS);
        // For example, "1,3" checks the first and third boxes. Entries are compared as exact
        // strings, so " 3" with a space matches nothing. A null or empty extra checks none.
        List<String> chosenDays = TextUtils.isEmpty(chosen) ? new ArrayList<>() : Arrays.asList(chosen.split(","));
        String[] names = getResources().getStringArray(R.array.alert_calendar_time);
        for (int i = 0; i < names.length; i++) {
            CheckBox box = new CheckBox(this);
            box.setText(names[i]);
            box.setChecked(chosenDays.contains(String.valueOf(i + 1)));
            days.addView(box);
            boxes.add(box);
        }
        findViewById(R.id.tvDone).setOnClickListener(v -> {
            List<String> result = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    // Positions are collected in box order, so "3,1" comes back as "1,3".
                    result.add(String.valueOf(i + 1));
                }
            }
            // With nothing checked the list is empty and the join gives "".
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DAYS, TextUtils.join(",", result)));
            finish();
        });
    }
}
