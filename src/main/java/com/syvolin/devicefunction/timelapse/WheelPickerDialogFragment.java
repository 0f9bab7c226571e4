/*
 * Bottom-anchored dialog that shows a wheel picker and reports the chosen wheel positions. Callers
 * configure it through the chainable setters before it is shown. onCreateView then inflates the
 * layout, pins the window to the bottom at full width and pushes the stored settings into the
 * picker, with the picker data last. Confirm reads the picker's selected positions, hands them to
 * the confirm listener and dismisses; cancel only dismisses. Wheel-constraint events from the
 * picker are passed on to the constraint listener together with this dialog.
 */
package com.syvolin.devicefunction.timelapse;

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
 * 底部弹出 滚轮Wheel选择对话框
 */

public class WheelPickerDialogFragment extends DialogFragment implements DateTimePickerView.OnConstraintListener, DateTimePickerView.OnSelectActionListener {
    private boolean bottomButton;
    private boolean cyclic;
    private ConfirmListener confirmListener;
    private ConstraintListener constraintListener;
    private DateTimePickerView pickerView;
    private boolean showRepeatDay;
    private List<String> labels;
    private List<String[]> displayItems;
    private List<Integer> selectedIndexes;
    private String repeatDays;

    /**
     * Clearing the decor view's padding lets the content span the whole screen width instead of
     * keeping the window's default inset; bottom gravity with wrap-content height makes the dialog
     * sit flush on the bottom edge.
     */
    private void configureWindow() {
        Window window = getDialog().getWindow();

        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.windowBackground)));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Copies every stored setting into the picker; setPickerData is called last, after all the
     * flags have been handed over.
     */
    private void setupPicker(View view) {
        pickerView = (DateTimePickerView) view.findViewById(R.id.datePickerView);
        pickerView.setOnSelectActionListener(this);
        pickerView.setOnConstraintListener(this);
        pickerView.setRepeatDays(repeatDays);
        pickerView.setCyclic(cyclic);
        pickerView.setShowRepeatDay(showRepeatDay);
        pickerView.setBottomButton(bottomButton);
        // The lists go through exactly as the setters received them, so any setter that was never
        // called passes null here.
        pickerView.setPickerData(displayItems, labels, selectedIndexes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCancelClick(DateTimePickerView view) {
        dismiss();
    }

    @Override
    public void onConfirmClick(DateTimePickerView view) {
        /**
         * 设置完成监听，回传选中位置
         */
        List<Integer> indexes = view.getSelectedPositions();
        // Positions are read before dismiss, while the picker view still exists; dismissal happens
        // whether or not a confirm listener is set.
        if (confirmListener != null) {
            confirmListener.onConfirm(this, indexes, repeatDays);
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.devfun_fragment_wheel_picker_dialog, container, false);
        configureWindow();
        setupPicker(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view re-wires the picker in setupPicker but does not restore
        // confirmListener, so it stays null unless setConfirmListener is called again.
        confirmListener = null;
        pickerView.setOnSelectActionListener(null);
        pickerView = null;
    }

    /**
     * Taps on the repeat-days area are ignored by this dialog.
     */
    @Override
    public void onRepeatDaysClick(DateTimePickerView view) {

    }

    @Override
    public void onWheelsConstrained(WheelView sourceView, WheelView targetView) {
        // No-op when no constraint listener has been set.
        if (constraintListener != null) {
            constraintListener.onConstraintChanged(this, sourceView, targetView);
        }
    }

    /**
     * Each setter only stores its value and returns this for chaining; the value reaches the
     * picker only when onCreateView next runs.
     */
    public WheelPickerDialogFragment setBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
        return this;
    }

    public WheelPickerDialogFragment setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public WheelPickerDialogFragment setConstraintListener(ConstraintListener constraintListener) {
        this.constraintListener = constraintListener;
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
     * Receives each wheel-constraint event the picker reports, together with the dialog that
     * relayed it.
     */
    public interface ConstraintListener {
        void onConstraintChanged(WheelPickerDialogFragment dialogFragment, WheelView sourceView, WheelView targetView);
    }

    /**
     * 设置完成
     */
    public interface ConfirmListener {
        void onConfirm(WheelPickerDialogFragment dialogFragment, List<Integer> selectedPositions, String repeatDays);
    }
}
