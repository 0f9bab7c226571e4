// TEMP shared: stands in for fragment/WheelPickerDialogFragment.java (the player set's, issue 12)
// with the members the power schedule screen calls; it shows an empty dialog, and confirm() hands
// the positions and repeat days set to the listener. The lead drops this at merge.
package com.dorvania.yicamera.fragment;

import androidx.fragment.app.DialogFragment;

import java.util.List;

public class WheelPickerDialogFragment extends DialogFragment {
    public interface OnConfirmListener {
        void onConfirmed(WheelPickerDialogFragment picker, List<Integer> values, String repeatDays);
    }

    private List<Integer> positions;
    private String repeat;
    private OnConfirmListener listener;

    public void setData(List<String[]> data) {
    }

    public void setLabels(List<String> labels) {
    }

    public void setShowRepeat(boolean showRepeat) {
    }

    public void setCyclic(boolean cyclic) {
    }

    public void setSelectedPositions(List<Integer> positions) {
        this.positions = positions;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void confirm(List<Integer> values, String repeatDays) {
        dismiss();
        listener.onConfirmed(this, values, repeatDays);
    }
}
