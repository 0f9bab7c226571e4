/*
 * Wraps one inner picker, built from the same context and attributes and added as the only child,
 * and passes each setter and getter straight through to it. The two listener setters turn the
 * inner picker's callbacks into calls on this class's interfaces, and they hand callers this
 * wrapper rather than the inner view, so callers never deal with the inner type.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syvolin.devicefunction.widget.WheelView;

import java.util.List;

/**
 * The app's date and time picker: the device-function iot package's DateTimePickerView (one picker) under
 * the listener names the app's WheelPickerDialogFragment uses. The left button cancels, the right one confirms;
 * each time a wheel settles, the constraint listener gets the first two wheels.
 */
public class DateTimePickerView extends FrameLayout {
    private final com.syvolin.devicefunction.timelapse.iot.DateTimePickerView picker;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new com.syvolin.devicefunction.timelapse.iot.DateTimePickerView(context, attrs);
        addView(picker);
    }

    /**
     * A null listener clears the inner picker's listener. Otherwise each of the three inner
     * callbacks goes to one method: the left button to onCancel, the repeat days to onRepeatClick
     * and the right button to onConfirm.
     */
    public void setOnSelectActionListener(final OnDateTimeSelectListener listener) {
        picker.setOnSelectActionListener(listener == null ? null
                : new com.syvolin.devicefunction.timelapse.iot.DateTimePickerView.OnSelectActionListener() {
            @Override
            public void onLeftButtonClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                listener.onCancel(DateTimePickerView.this);
            }

            @Override
            public void onRepeatDaysClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                listener.onRepeatClick(DateTimePickerView.this);
            }

            @Override
            public void onRightButtonClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                listener.onConfirm(DateTimePickerView.this);
            }
        });
    }

    /**
     * The inner picker reports its wheels as a list. The first wheel becomes the source and the
     * second the target, or the target is null when only one wheel is reported, so a one-wheel
     * picker still calls the listener.
     */
    public void setOnConstraintListener(final OnConstraintListener listener) {
        picker.setOnWheelViewScrolledListener(wheels ->
                listener.onWheelChanged(wheels.get(0), wheels.size() > 1 ? wheels.get(1) : null));
    }

    public void setRepeatDays(String days) {
        picker.setRepeatDays(days);
    }

    public void setCyclic(boolean cyclic) {
        picker.setCyclic(cyclic);
    }

    public void setShowRepeatDay(boolean show) {
        picker.setShowRepeatDay(show);
    }

    public void setBottomButton(boolean bottomButton) {
        picker.setBottomButton(bottomButton);
    }

    /**
     * Passes the three lists unchanged to the inner picker's setPickerData; this method only gives
     * the call a new name.
     */
    public void setWheelData(List<String[]> items, List<String> labels, List<Integer> positions) {
        picker.setPickerData(items, labels, positions);
    }

    public List<Integer> getSelectedPositions() {
        return picker.getSelectedPositions();
    }

    public interface OnDateTimeSelectListener {
        void onCancel(DateTimePickerView view);

        void onConfirm(DateTimePickerView view);

        void onRepeatClick(DateTimePickerView view);
    }

    public interface OnConstraintListener {
        void onWheelChanged(WheelView sourceView, WheelView targetView);
    }
}
