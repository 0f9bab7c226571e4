package com.syvolin.devicefunction.directionctrl;

import androidx.fragment.app.FragmentManager;

import com.syvolin.devicefunction.timelapse.WheelPickerDialogFragment;

import java.util.Arrays;

/**
 * The daily cruise period of PTZControlFragment (its parent): a start and an end hour on two
 * wheels; confirming sets the period, in seconds from midnight, on the camera.
 */
public class CruiseTimeDialogFragment extends WheelPickerDialogFragment {
    public static CruiseTimeDialogFragment newInstance(int startTime, int endTime) {
        String[] hours = new String[25];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = String.valueOf(i);
        }
        CruiseTimeDialogFragment dialog = new CruiseTimeDialogFragment();
        dialog.setDisplayItems(Arrays.asList(hours, hours));
        dialog.setSelectedIndexes(Arrays.asList(startTime / 3600, endTime / 3600));
        dialog.setBottomButton(true);
        dialog.setConfirmListener((fragment, positions, repeatDays) ->
                ((PTZControlFragment) fragment.getParentFragment()).setCruisePeriod(positions.get(0) * 3600, positions.get(1) * 3600));
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, "CruiseTimeDialogFragment");
    }
}
