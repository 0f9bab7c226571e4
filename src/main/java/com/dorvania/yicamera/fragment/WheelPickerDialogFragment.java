/*
 * A full-width dialog anchored to the bottom of the screen that hosts a DateTimePickerView. It is
 * configured through chained with* calls before it is shown, and those values are pushed into the
 * picker when the view is created. The fragment acts as the picker's listener. Cancel dismisses
 * the dialog. Confirm reports the picker's selected positions and the repeat-day string to the
 * confirm listener, then dismisses. Wheel changes are forwarded to the wheel listener. The repeat
 * button opens CameraAlarmDateChooseActivity for a result, and the returned string replaces
 * repeatDays and is pushed back into the picker.
 */
package com.dorvania.yicamera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmDateChooseActivity;
import com.dorvania.yicamera.view.DateTimePickerView;

import java.util.List;

import com.syvolin.devicefunction.widget.WheelView;

public class WheelPickerDialogFragment extends DialogFragment implements DateTimePickerView.OnDateTimeSelectListener, DateTimePickerView.OnConstraintListener {
    /**
     * Lets onActivityResult recognise the reply from the repeat-day chooser started in
     * onRepeatClick.
     */
    private static final int REQUEST_CAMERA_ALARM_DATE = 2010;

    private DateTimePickerView datePickerView;
    private List<String[]> optionGroups;
    private boolean bottomButton;
    private boolean cyclic;
    private List<Integer> selectedIndexes;
    /**
     * Passed through unchanged. It goes to the chooser and the picker, is replaced only by the
     * chooser's result, and is handed to the confirm listener.
     */
    private String repeatDays;
    private OnConfirmListener confirmListener;
    private List<String> labels;
    private boolean showRepeatDay;
    private OnWheelChangeListener wheelListener;

    /**
     * Only an OK reply to this request updates the days; a cancelled chooser keeps the previous
     * value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA_ALARM_DATE && resultCode == Activity.RESULT_OK) {
            // The extra key must match the one onRepeatClick sends.
            repeatDays = data.getStringExtra("CustomizeAlertDateIndex");
            datePickerView.setRepeatDays(repeatDays);
        }
    }

    /**
     * The with* values are applied only here, so changing them after the view exists does not
     * reach the picker; only the two listeners are read at event time.
     */
    private void setupPicker(View rootView) {
        datePickerView = rootView.findViewById(R.id.datePickerView);
        datePickerView.setOnSelectActionListener(this);
        datePickerView.setOnConstraintListener(this);
        datePickerView.setRepeatDays(repeatDays);
        datePickerView.setCyclic(cyclic);
        datePickerView.setShowRepeatDay(showRepeatDay);
        datePickerView.setBottomButton(bottomButton);
        datePickerView.setWheelData(optionGroups, labels, selectedIndexes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar; theme 0 keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wheel_picker_dialog,
                container, false);
        // getDialog() is dereferenced here, which relies on DialogFragment having created the
        // dialog before onCreateView, as it does when the fragment is shown as a dialog.
        configureWindow();
        setupPicker(rootView);
        return rootView;
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            // Clears the decor padding so the full-width setting below reaches the screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the confirm listener and the picker reference when the view goes away; the wheel
        // listener stays set.
        confirmListener = null;
        datePickerView.setOnSelectActionListener(null);
        datePickerView = null;
    }

    @Override
    public void onWheelChanged(WheelView wheelLeft, WheelView wheelRight) {
        if (wheelListener != null) {
            wheelListener.onWheelSelected(this, wheelLeft, wheelRight);
        }
    }

    @Override
    public void onCancel(DateTimePickerView dateTimePickerView) {
        dismiss();
    }

    @Override
    public void onConfirm(DateTimePickerView dateTimePickerView) {
        // Positions come from the picker's current state, not from the initial selectedIndexes,
        // and are reported before the dialog is dismissed.
        List<Integer> selectedPositions = dateTimePickerView.getSelectedPositions();
        if (confirmListener != null) {
            confirmListener.onConfirmed(this, selectedPositions, repeatDays);
        }
        dismiss();
    }

    @Override
    public void onRepeatClick(DateTimePickerView dateTimePickerView) {
        // Sends the current repeatDays so the chooser opens with it. Because the fragment starts
        // the activity, the result comes back to this fragment's onActivityResult.
        Intent intent = new Intent(getActivity(), CameraAlarmDateChooseActivity.class);
        intent.putExtra("CustomizeAlertDateIndex", repeatDays);
        startActivityForResult(intent, REQUEST_CAMERA_ALARM_DATE);
    }

    /**
     * Each with* method stores one value and returns this, so calls can be chained before show().
     */
    public WheelPickerDialogFragment withBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
        return this;
    }

    public WheelPickerDialogFragment withCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public WheelPickerDialogFragment withOptionGroups(List<String[]> optionGroups) {
        this.optionGroups = optionGroups;
        return this;
    }

    public WheelPickerDialogFragment withConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public WheelPickerDialogFragment withSelectedIndexes(List<Integer> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
        return this;
    }

    public WheelPickerDialogFragment withLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public WheelPickerDialogFragment withShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        return this;
    }

    public WheelPickerDialogFragment withRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
        return this;
    }

    public WheelPickerDialogFragment withWheelListener(OnWheelChangeListener wheelListener) {
        this.wheelListener = wheelListener;
        return this;
    }

    /**
     * The fragment is passed along with the values, although the dialog dismisses itself after
     * confirm anyway.
     */
    public interface OnConfirmListener {
        void onConfirmed(WheelPickerDialogFragment fragment, List<Integer> selectedIndexes,
                         String repeatDays);
    }

    public interface OnWheelChangeListener {
        void onWheelSelected(WheelPickerDialogFragment fragment, WheelView wheelLeft, WheelView wheelRight);
    }
}
