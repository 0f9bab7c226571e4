// TEMP shared: stand-in for the first-commit SelectTimeDialog (part "image" brings the real one
// in), with the calls of the cloud video screen. Dropped at merge.
package com.syvolin.cloud.newCloud.dialog;

import androidx.fragment.app.DialogFragment;

import com.syvolin.base.view.calendar.CalendarDay;

public class SelectTimeDialog extends DialogFragment {
    private OnTimeSelectedListener listener;

    public SelectTimeDialog() {
    }

    public SelectTimeDialog(CalendarDay[] alertDates) {
    }

    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(long time);
    }
}
