/*
 * A FrameLayout holding the iot package's picker as its only child. Data setters, display setters
 * and getSelectedPositions pass straight through to that inner picker. The two listener setters
 * adapt the inner picker's callbacks so that listeners receive this wrapper rather than the inner
 * view. Button callbacks are renamed along the way. The inner picker's list of wheels is narrowed
 * to a source wheel and a target wheel.
 */
package com.syvolin.devicefunction.timelapse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.syvolin.devicefunction.widget.WheelView;

import java.util.List;

/**
 * The timelapse picker of this package: the iot package's DateTimePickerView (one picker) under
 * the listener names this package's dialog uses. The left button cancels, the right one confirms;
 * each time a wheel settles, the constraint listener gets the first two wheels.
 */
public class DateTimePickerView extends FrameLayout {
    private final com.syvolin.devicefunction.timelapse.iot.DateTimePickerView picker;

    public DateTimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner picker gets the same attrs, so attributes set on this wrapper in XML apply to
        // it.
        picker = new com.syvolin.devicefunction.timelapse.iot.DateTimePickerView(context, attrs);
        addView(picker);
    }

    public void setOnSelectActionListener(final OnSelectActionListener listener) {
        // A null listener clears the inner listener instead of wrapping null.
        picker.setOnSelectActionListener(listener == null ? null
                : new com.syvolin.devicefunction.timelapse.iot.DateTimePickerView.OnSelectActionListener() {
            @Override
            public void onLeftButtonClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                listener.onCancelClick(DateTimePickerView.this);
            }

            @Override
            public void onRepeatDaysClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                listener.onRepeatDaysClick(DateTimePickerView.this);
            }

            @Override
            public void onRightButtonClick(com.syvolin.devicefunction.timelapse.iot.DateTimePickerView view) {
                // The inner right button is reported as confirm, matching onLeftButtonClick
                // reported as cancel.
                listener.onConfirmClick(DateTimePickerView.this);
            }
        });
    }

    public void setOnConstraintListener(final OnConstraintListener listener) {
        // With a single wheel the target passed is null. Wheels after the second are not passed at
        // all.
        picker.setOnWheelViewScrolledListener(wheels ->
                listener.onWheelsConstrained(wheels.get(0), wheels.size() > 1 ? wheels.get(1) : null));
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

    public void setPickerData(List<String[]> items, List<String> labels, List<Integer> positions) {
        picker.setPickerData(items, labels, positions);
    }

    /**
     * The selected positions as the inner picker reports them, in wheel order.
     */
    public List<Integer> getSelectedPositions() {
        return picker.getSelectedPositions();
    }

    public interface OnSelectActionListener {
        void onCancelClick(DateTimePickerView view);

        void onConfirmClick(DateTimePickerView view);

        void onRepeatDaysClick(DateTimePickerView view);
    }

    public interface OnConstraintListener {
        /**
         * sourceView is the first wheel and targetView the second one, or null.
         */
        void onWheelsConstrained(WheelView sourceView, WheelView targetView);
    }
}
