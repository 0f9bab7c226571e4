/*
 * Edits a single schedule period with two hour pickers and seven day boxes. The page starts at 8
 * to 18 on every day, then takes the first period of "Timeperiods" over those defaults. Saving
 * rejects equal hours; otherwise it builds a one-element JSON array and returns it together with
 * the "uid" it was given.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's own schedule ("my time") for its scene mode: a start and an end hour and the days
 * it repeats on. Opened with "uid", "Timeperiods" (the schedule as the camera holds it: a JSON
 * array of {starttime, endtime, enable, repeatday}, "" when none) and "INTENT_FROM"; saving
 * returns RESULT_OK with the new "Timeperiods". repeatday holds one digit per day, "1" = on,
 * Monday first.
 */
@Route(path = "/system/alarm_customize")
public class CameraAlarmCustomizeActivity extends SimpleBarRootActivity {

    private NumberPicker startPicker;
    private NumberPicker endPicker;
    /**
     * One box per day, in the order of devicelist_week_days, which must hold at least seven names.
     */
    private final CheckBox[] days = new CheckBox[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_customize);
        setTitle(R.string.devicelist_schedule_title);
        startPicker = findViewById(R.id.npStartHour);
        endPicker = findViewById(R.id.npEndHour);
        startPicker.setMinValue(0);
        startPicker.setMaxValue(23);
        endPicker.setMinValue(0);
        endPicker.setMaxValue(23);
        LinearLayout dayRow = findViewById(R.id.llRepeatDays);
        String[] names = getResources().getStringArray(R.array.devicelist_week_days);
        for (int i = 0; i < 7; i++) {
            days[i] = new CheckBox(this);
            days[i].setText(names[i]);
            // Every day starts checked, so days that the incoming repeatday does not cover stay
            // on.
            days[i].setChecked(true);
            dayRow.addView(days[i]);
        }
        // The defaults are set before readPeriods so that a stored period overrides them, and they
        // remain when "Timeperiods" is empty.
        startPicker.setValue(8);
        endPicker.setValue(18);
        readPeriods(getIntent().getStringExtra("Timeperiods"));
        Button save = findViewById(R.id.btnSave);
        save.setOnClickListener(v -> save());
    }

    private void readPeriods(String json) {
        if (TextUtils.isEmpty(json)) return;
        try {
            // Only the first period is read; any later ones are dropped on save, which writes a
            // single period.
            JSONObject first = new JSONArray(json).optJSONObject(0);
            if (first == null) return;
            // The value is masked to its low byte, then taken mod 24, to keep it within the
            // picker's 0 to 23. For example, 30 gives 6, -1 becomes 255 and gives 15, and a
            // missing key gives 0.
            startPicker.setValue((first.optInt("starttime") & 0xff) % 24);
            endPicker.setValue((first.optInt("endtime") & 0xff) % 24);
            String repeat = first.optString("repeatday");
            // A short string sets only its own days: "10" turns Monday on and Tuesday off, and the
            // rest stay checked. Characters beyond the seventh are ignored.
            for (int i = 0; i < 7 && i < repeat.length(); i++) {
                days[i].setChecked(repeat.charAt(i) == '1');
            }
        } catch (JSONException e) {
            // On malformed JSON the pickers keep the defaults set before.
            e.printStackTrace();
        }
    }

    private void save() {
        // Only equal hours are refused, such as 8 to 8; an end before the start, such as 22 to 6,
        // is saved as given.
        if (startPicker.getValue() == endPicker.getValue()) {
            TextView error = findViewById(R.id.tvScheduleError);
            error.setText(R.string.devicelist_schedule_same_hour);
            return;
        }
        StringBuilder repeat = new StringBuilder();
        for (CheckBox day : days) {
            // This gives seven characters in box order, for example "1111100" for Monday to
            // Friday.
            repeat.append(day.isChecked() ? '1' : '0');
        }
        JSONArray periods = new JSONArray();
        try {
            periods.put(new JSONObject()
                    .put("starttime", startPicker.getValue())
                    .put("endtime", endPicker.getValue())
                    .put("enable", true)
                    .put("repeatday", repeat.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent data = new Intent();
        // The "uid" is handed back unchanged so the caller can match the result to its camera.
        data.putExtra("uid", getIntent().getStringExtra("uid"));
        data.putExtra("Timeperiods", periods.toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
