/*
 * Builds its options from three parallel resource arrays: timezone_id, timezone_name and
 * timezone_utc_offset. They must share one order and length. Option values are just indexes. The
 * current option is found by matching the device's timeZone against the ids, and a pick returns
 * the three entries at that index.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;

import com.dorvania.yicamera.R;

/**
 * The camera's time zone, among timezone_id (with its name and UTC offset): returns the chosen
 * one's "TimeZoneID", "TimeZoneOffset" and "TimeZoneName"; the settings page stores it.
 */
public class CameraTimeZoneActivity extends SettingOptionsActivity {
    @Override
    protected int titleRes() {
        return R.string.settings_lltimezone;
    }

    @Override
    protected String[] optionTexts() {
        String[] names = getResources().getStringArray(R.array.timezone_name);
        String[] offsets = getResources().getStringArray(R.array.timezone_utc_offset);
        String[] texts = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            // A label is the offset, a comma, then the name, so offset "+08:00" and name
            // "Shanghai" give "+08:00,Shanghai".
            texts[i] = offsets[i] + "," + names[i];
        }
        return texts;
    }

    @Override
    protected int[] optionValues() {
        // The count comes from timezone_id while the labels come from timezone_name, so the two
        // arrays need equal lengths for values and labels to line up.
        int[] values = new int[getResources().getStringArray(R.array.timezone_id).length];
        for (int i = 0; i < values.length; i++) {
            values[i] = i;
        }
        return values;
    }

    @Override
    protected int currentValue() {
        String[] ids = getResources().getStringArray(R.array.timezone_id);
        // A null device, or an id that is not in the list, gives -1.
        for (int i = 0; device != null && i < ids.length; i++) {
            if (ids[i].equals(device.timeZone)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onOptionChosen(int value, int index) {
        finishWith(new Intent()
                .putExtra("TimeZoneID", getResources().getStringArray(R.array.timezone_id)[index])
                .putExtra("TimeZoneOffset", getResources().getStringArray(R.array.timezone_utc_offset)[index])
                .putExtra("TimeZoneName", getResources().getStringArray(R.array.timezone_name)[index]));
    }
}
