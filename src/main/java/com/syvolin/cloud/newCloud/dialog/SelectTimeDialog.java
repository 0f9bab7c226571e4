/*
 * Shows a bottom-anchored date and time picker: a calendar bounded from 31 days ago up to now, and
 * three wheels for hour, minute and second. Date changes and wheel scrolls both write into the
 * shared selectedTime Calendar and refresh the matching label from TimeUtils.formatDateTime. The
 * date and time tabs swap which picker is visible. OK closes the dialog and then passes
 * selectedTime in epoch milliseconds to the listener, while Cancel only closes it. Views are wired
 * in initViews from onViewCreated, and the window is placed and sized in onStart.
 */
package com.syvolin.cloud.newCloud.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syvolin.base.log.AppLogger;
import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.view.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.syvolin.cloud.R;
import com.syvolin.cloud.widget.TimePickerView;
import com.syvolin.devicefunction.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectTimeDialog extends DialogFragment implements View.OnClickListener {

    private MaterialCalendarView calendarView;
    private TextView dateText;
    private TextView timeText;
    private TimePickerView timePicker;
    private LinearLayout calendarContainer;
    private LinearLayout dateTab;
    private LinearLayout timeTab;
    private OnTimeSelectedListener listener;
    // 日历上需要标记的日期
    private CalendarDay[] alertDates;

    /**
     * Stays null until the user changes the date, scrolls a wheel or presses OK; each of those
     * first creates it from the current moment, so any field the user never touches keeps the
     * value from that first creation.
     */
    private Calendar selectedTime;

    public SelectTimeDialog(){

    }

    private void initViews(View view) {
        calendarContainer = view.findViewById(R.id.llCalendar);
        calendarView = view.findViewById(R.id.calendarView);
        calendarView.setShowOtherDates(true);
        calendarView.setMaximumDate(new Date());
        // 31 * 24 * 60 * 60 is 2,678,400 as an int; multiplying by the long 1000l gives
        // 2,678,400,000 ms (31 days), a value past Integer.MAX_VALUE (2,147,483,647) that only
        // fits because the last factor is a long.
        Date backDate = new Date(new Date().getTime() - 31 * 24 * 60 * 60 * 1000l);
        calendarView.setMinimumDate(backDate);
        calendarView.setSelectedDate(new Date());
        // Alert marks are applied only for a non-empty array; null or empty leaves the calendar
        // unmarked.
        if (alertDates != null && alertDates.length > 0){
            calendarView.setAlertCalendar(alertDates);
        }
        calendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(MaterialCalendarView widget, @NonNull CalendarDay date) {
                AppLogger.log("TimingPlayFragment", "------------- onDateChanged = " + date.getDate());
                if (selectedTime == null){
                    selectedTime = Calendar.getInstance();
                }
                // Only year, month and day change here, so the hour, minute and second already
                // held in selectedTime survive a date change.
                selectedTime.set(Calendar.YEAR, date.getYear());
                selectedTime.set(Calendar.MONTH, date.getMonth());
                selectedTime.set(Calendar.DAY_OF_MONTH, date.getDay());
                String time = TimeUtils.formatDateTime(selectedTime.getTimeInMillis());
                // The label updates only when formatDateTime yields exactly two space-separated parts;
                // index 0 is taken as the date. Any other shape leaves the label as it was.
                if (!TextUtils.isEmpty(time) && time.split(" ").length == 2){
                    dateText.setText(time.split(" ")[0]);
                }
            }
        });

        // 日期、时间标签
        dateTab = view.findViewById(R.id.llDate);
        dateTab.setOnClickListener(this);
        timeTab = view.findViewById(R.id.llTime);
        timeTab.setOnClickListener(this);
        // The date tab starts highlighted, matching the calendar as the picker shown first;
        // onClick swaps the same two colours when the tabs switch.
        dateTab.setBackgroundColor(Color.parseColor("#DBDCE1"));
        timeTab.setBackgroundColor(Color.parseColor("#ffffff"));

        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOk).setOnClickListener(this);

        // 年月日
        dateText = view.findViewById(R.id.tvDate);
        // 时分秒
        timeText = view.findViewById(R.id.tvTime);
        // Both labels start from the current moment, split at the single space into a date part
        // and a time part.
        String time = TimeUtils.formatDateTime(new Date().getTime());
        if (!TextUtils.isEmpty(time) && time.split(" ").length == 2){
            dateText.setText(time.split(" ")[0]);
            timeText.setText(time.split(" ")[1]);
        }

        //滚轮
        List<String[]> datas = new ArrayList<>();
        // Each wheel item's text is its own index (hours 0–23, minutes and seconds 0–59, no zero
        // padding), so getCurrentItem later equals the clock value itself.
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.valueOf(i);
        }
        String[] minutes = new String[60];
        String[] seconds = new String[60];
        for (int i = 0; i < 60; i++) {
            minutes[i] = String.valueOf(i);
            seconds[i] = String.valueOf(i);
        }
        datas.add(hours);
        datas.add(minutes);
        datas.add(seconds);
        List<Integer> positions = new ArrayList<>();
        // Starting positions are the current local hour, minute and second, which are valid
        // indexes because each array starts at 0.
        positions.add(new Date().getHours());
        positions.add(new Date().getMinutes());
        positions.add(new Date().getSeconds());
        timePicker = view.findViewById(R.id.timePickerView);
        timePicker.setData(datas, positions);
        timePicker.setOnWheelViewScrolledListener(new TimePickerView.OnWheelViewScrolledListener() {
            @Override
            public void onWheelViewScrolled(List<WheelView> wheelViewList) {
                if (selectedTime == null){
                    selectedTime = Calendar.getInstance();
                }
                // Wheel values are copied only when exactly three wheels are reported; otherwise
                // the time fields stay as they were, although the label below is still refreshed
                // from selectedTime.
                if (wheelViewList != null && wheelViewList.size() == 3){
                    selectedTime.set(Calendar.HOUR_OF_DAY, wheelViewList.get(0).getCurrentItem());
                    selectedTime.set(Calendar.MINUTE, wheelViewList.get(1).getCurrentItem());
                    selectedTime.set(Calendar.SECOND, wheelViewList.get(2).getCurrentItem());
                }

                String time = TimeUtils.formatDateTime(selectedTime.getTimeInMillis());
                if (!TextUtils.isEmpty(time) && time.split(" ").length == 2){
                    timeText.setText(time.split(" ")[1]);
                }
            }
        });
       //默认选中的是Calendar
        calendarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Only delegates to the superclass; the Cancel and OK handlers call dismissAllowingStateLoss
     * instead.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }


    public void setListener(OnTimeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The two tab branches mirror each other: one picker becomes visible, the other GONE, and
        // the visible side's tab gets the grey highlight.
        if (v.getId() == R.id.llDate){
            timePicker.setVisibility(View.GONE);
            calendarContainer.setVisibility(View.VISIBLE);
            dateTab.setBackgroundColor(Color.parseColor("#DBDCE1"));
            timeTab.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (v.getId() == R.id.llTime) {
            calendarContainer.setVisibility(View.GONE);
            timePicker.setVisibility(View.VISIBLE);
            timeTab.setBackgroundColor(Color.parseColor("#DBDCE1"));
            dateTab.setBackgroundColor(Color.parseColor("#ffffff"));
        } else if (v.getId() == R.id.tvCancel) {
            this.dismissAllowingStateLoss();
        } else if (v.getId() == R.id.tvOk) {
            // With no interaction at all, OK reports the moment it was pressed.
            if (selectedTime == null){
                selectedTime = Calendar.getInstance();
            }
            // 选中了时间之后，发送时间的毫秒值
            this.dismissAllowingStateLoss();
            // The dialog is dismissed before the listener runs, and the callback is skipped when
            // setListener was never called.
            if (listener != null){
                listener.onTimeSelected(selectedTime.getTimeInMillis());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.YiDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_select_time, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Touches outside the dialog cancel it; the window sits at the bottom, and its width is
        // set to the full display width in pixels (factor 1.0).
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        params.width = (int) (dm.widthPixels * 1.0);

        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views exist only from this point, so initViews runs after inflation in onCreateView.
        initViews(view);
    }


    /**
     * Marks passed here are kept for initViews; a fragment the framework recreates goes through
     * the no-argument constructor instead, so it starts with alertDates null.
     */
    public SelectTimeDialog(CalendarDay[] alertDates) {
        this.alertDates = alertDates;
    }

    /**
     * Receives the chosen moment as epoch milliseconds taken from selectedTime.
     */
    public interface OnTimeSelectedListener{
        void onTimeSelected(long time);
    }
}
