/*
 * Bottom-anchored dialog that hosts the DateTimePickerView from this package. Chainable setters
 * store the wheel data and flags, and onCreateView pushes them into the picker through
 * setupPicker. setPickerData is called last so the wheels are built after the flags are set. The
 * right button sends the selected positions and the stored repeat-day string to the confirm
 * listener and then dismisses, while the left button only dismisses. Every scroll report from the
 * picker is relayed to the wheel listener, and the centre-text methods act only while the view
 * exists.
 */
package com.syvolin.devicefunction.timelapse.iot;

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

import com.syvolin.devicefunction.R;
import com.syvolin.devicefunction.widget.WheelView;

import java.util.List;

/**
 * 自定义 滚轮Wheel选择对话框
 */
public class WheelPickerDialogFragment extends DialogFragment implements DateTimePickerView.OnSelectActionListener, DateTimePickerView.OnWheelViewScrolledListener {
    private boolean bottomButton;
    private boolean cyclic;
    private ConfirmListener confirmListener;
    private WheelScrollListener wheelListener;
    private DateTimePickerView pickerView;
    private boolean showRepeatDay;
    private List<String> labels;
    private List<String[]> displayItems;
    private List<Integer> selectedIndexes;
    private String repeatDays;

    private void configureWindow() {
        Window window = getDialog().getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    private void setupPicker(View view) {
        pickerView = (DateTimePickerView) view.findViewById(R.id.datePickerView);
        pickerView.setOnSelectActionListener(this);
        // Registered before setPickerData, which fires one immediate scroll report for non-empty
        // data, so the wheel listener also sees the starting positions.
        pickerView.setOnWheelViewScrolledListener(this);
        // The picker formats this string; null or empty shows the "once" text.
        pickerView.setRepeatDays(repeatDays);
        pickerView.setCyclic(cyclic);
        pickerView.setShowRepeatDay(showRepeatDay);
        // setCyclic and setBottomButton must come before setPickerData, because the picker reads
        // both only while it builds the wheels there.
        pickerView.setBottomButton(bottomButton);
        pickerView.setPickerData(displayItems, labels, selectedIndexes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRightButtonClick(DateTimePickerView view) {
        /**
         * 设置完成监听，回传选中位置
         */
        List<Integer> indexes = view.getSelectedPositions();
        // The list holds one index per wheel in wheel order and is read before dismiss, while the
        // picker still exists.
        if (confirmListener != null) {
            confirmListener.onConfirm(this, indexes, repeatDays);
        }
        dismiss();
    }

    @Override
    public void onLeftButtonClick(DateTimePickerView view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a DateTimePickerView with id datePickerView, because setupPicker
        // casts that view.
        View view = inflater.inflate(R.layout.devfun_fragment_wheel_picker_dialog_iot, container, false);
        configureWindow();
        setupPicker(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing pickerView turns the centre-text setters into no-ops and makes
        // getRightButtonText return an empty string. The confirm listener is also dropped, so it
        // must be set again before any recreated view can confirm to it.
        confirmListener = null;
        pickerView.setOnSelectActionListener(null);
        pickerView = null;
    }

    @Override
    public void onRepeatDaysClick(DateTimePickerView view) {

    }

    @Override
    public void onWheelViewScrolled(List<WheelView> wheelViews) {
        // Adds this dialog to the picker's wheel list so one listener can tell which dialog
        // scrolled.
        if (null != wheelListener) {
            wheelListener.onWheelScrolled(WheelPickerDialogFragment.this, wheelViews);
        }
    }

    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
        return this;
    }

    public WheelPickerDialogFragment setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Like the other setters, this returns this for chaining.
     */
    public WheelPickerDialogFragment setWheelListener(WheelScrollListener listener) {
        this.wheelListener = listener;
        return this;
    }

    public WheelPickerDialogFragment setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public WheelPickerDialogFragment setDisplayItems(List<String[]> displayItems) {
        this.displayItems = displayItems;
        return this;
    }

    public WheelPickerDialogFragment setLabels(List<String> labels) {
        this.labels = labels;
        return this;
    }

    public WheelPickerDialogFragment setSelectedIndexes(List<Integer> selectedIndexes) {
        this.selectedIndexes = selectedIndexes;
        return this;
    }

    public WheelPickerDialogFragment setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        return this;
    }

    /**
     * Returns "" before the view is created or after it is destroyed; otherwise it returns the
     * right button's current text.
     */
    public String getRightButtonText() {
        if (null != pickerView) {
            return String.valueOf(pickerView.getTvRight().getText());
        } else {
            return "";
        }
    }

    public void setCenterText(String text) {
        if (null != pickerView) {
            pickerView.setCenterText(text);
        }
    }

    public void setCenterTextColor(int color) {
        if (null != pickerView) {
            pickerView.setCenterTextColor(color);
        }
    }

    /**
     * Ignored when no view exists, so calling it before the dialog is shown has no lasting effect.
     */
    public void setCenterTextVisibility(int visibility) {
        if (null != pickerView) {
            pickerView.setCenterTextViewVisibility(visibility);
        }
    }

    /**
     * 设置完成
     */
    public interface ConfirmListener {
        void onConfirm(WheelPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String repeatDays);
    }

    /**
     * Receives the dialog and every wheel each time the picker reports a scroll, including the
     * initial report after the data is set.
     */
    public interface WheelScrollListener {
        void onWheelScrolled(WheelPickerDialogFragment dialogFragment, List<WheelView> wheelViews);
    }
}
