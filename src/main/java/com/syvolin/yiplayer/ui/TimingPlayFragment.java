/*
 * Lets the user pick a date on a calendar and a time on hour, minute and second wheels, then
 * passes the chosen moment in epoch milliseconds to setStartTime on a PlaybackMenuViewModel shared
 * with the host activity. The calendar listener, the wheel listener and the OK button all work on
 * one Calendar, mSelectedCalender, created from the current moment by whichever touches it first;
 * each listener changes only its own fields. The same ViewModel supplies the days the calendar
 * marks.
 */
package com.syvolin.yiplayer.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.syvolin.base.prefs.TimeUtils;
import com.syvolin.base.ui.BaseDialogFragment;
import com.syvolin.base.view.calendar.CalendarDay;
import com.syvolin.base.view.calendar.MaterialCalendarView;
import com.syvolin.base.view.calendar.OnDateChangedListener;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.R;
import com.syvolin.cloud.widget.TimePickerView;
import com.syvolin.yiplayer.viewmodel.PlaybackMenuViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimingPlayFragment extends BaseDialogFragment implements View.OnClickListener {
    private TimePickerView mTimePickerView;
    private MaterialCalendarView mCalendarView;
    private LinearLayout mLlCalendar;
    private PlaybackMenuViewModel mViewModel;
    private TextView mDateText, mTimeText;
    /**
     * Null until the first date change, wheel scroll or OK press; if only the wheels move, to
     * 8:30:00 say, the date stays the day the Calendar was created.
     */
    private Calendar mSelectedCalender;

    /**
     * Ignores null so that an empty LiveData value leaves the current markers in place.
     */
    private void applyAlertDays(CalendarDay[] days) {
        if (days != null) {
            mCalendarView.setAlertCalendar(days);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_timing_play_dialog;
    }

    @Override
    public int getGravity() {
        return Gravity.RIGHT;
    }

    /**
     * Date and time rows each toggle their own picker between VISIBLE and GONE; cancel closes
     * without touching the ViewModel.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llDate) {
            if (mLlCalendar.getVisibility() == View.VISIBLE) {
                mLlCalendar.setVisibility(View.GONE);
            } else {
                mLlCalendar.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.llTime) {
            if (mTimePickerView.getVisibility() == View.VISIBLE) {
                mTimePickerView.setVisibility(View.GONE);
            } else {
                mTimePickerView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.tvCancel) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.tvOk) {
            // With no interaction at all, OK sends the moment of this press as the start time.
            if (mSelectedCalender == null) {
                mSelectedCalender = Calendar.getInstance();
            }
            mViewModel.setStartTime(mSelectedCalender.getTimeInMillis());
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of that activity asking for
        // PlaybackMenuViewModel share this instance and its start time.
        mViewModel =
                ViewModelProviders.of(getActivity())
                        .get(PlaybackMenuViewModel.class);
        mViewModel.getCalendarDaysLiveData().observe(this, calendarDays -> applyAlertDays(calendarDays));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calendar height is the screen height minus the 42dp dimension, its width seven eighths
        // of that, and the panel adds the 20dp dimension on each side; say the screen is 1080 px
        // tall and the dimensions resolve to 126 and 60 px: height 954, width 954*7/8 = 834 by
        // integer division, panel 954.
        int height = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.height_42dp);
        int width = height * 7 / 8;
        int calendarWidth = width + getResources().getDimensionPixelSize(R.dimen.height_20dp) * 2;
        mLlCalendar = view.findViewById(R.id.llCalendar);
        RelativeLayout.LayoutParams calendarParams = new RelativeLayout.LayoutParams(calendarWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        calendarParams.addRule(RelativeLayout.LEFT_OF, R.id.vLine);
        mLlCalendar.setLayoutParams(calendarParams);

        mCalendarView = view.findViewById(R.id.calendarView);
        mCalendarView.setCalendarParams(height);
        mCalendarView.setShowOtherDates(true);
        // Today is both the latest selectable day and the initial selection.
        mCalendarView.setMaximumDate(new Date());
        // earliest selectable date: 31 days (in milliseconds) before now
        mCalendarView.setMinimumDate(new Date(new Date().getTime() - 2678400000L));
        mCalendarView.setSelectedDate(new Date());
        mCalendarView.setOnDateChangedListener(new OnDateChangedListener() {
            @Override
            public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
                AntsLog.d("TimingPlayFragment", "------------- onDateChanged = " + date.getDate());
                // Only year, month and day are set, so any time already chosen on the wheels
                // survives a date change.
                if (mSelectedCalender == null) {
                    mSelectedCalender = Calendar.getInstance();
                }
                mSelectedCalender.set(Calendar.YEAR, date.getYear());
                mSelectedCalender.set(Calendar.MONTH, date.getMonth());
                mSelectedCalender.set(Calendar.DAY_OF_MONTH, date.getDay());
                String dateAllTimeStr = TimeUtils.formatDateTime(mSelectedCalender.getTimeInMillis());
                // The formatted string is used only if it splits on spaces into exactly two parts;
                // the first part is shown as the date, otherwise the label is left unchanged.
                if (!TextUtils.isEmpty(dateAllTimeStr) && dateAllTimeStr.split(" ").length == 2) {
                    mDateText.setText(dateAllTimeStr.split(" ")[0]);
                }
            }
        });

        // Applies any marked days already held by the ViewModel right away instead of waiting for
        // the observer.
        if (mViewModel.getCalendarDaysLiveData().getValue() != null) {
            mCalendarView.setAlertCalendar(mViewModel.getCalendarDaysLiveData().getValue());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        mCalendarView.setLayoutParams(params);
        view.findViewById(R.id.llDate).setOnClickListener(this);
        view.findViewById(R.id.llTime).setOnClickListener(this);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvOk).setOnClickListener(this);
        mDateText = view.findViewById(R.id.tvDate);
        mTimeText = view.findViewById(R.id.tvTime);
        String dateAllTimeStr = TimeUtils.formatDateTime(new Date().getTime());
        if (!TextUtils.isEmpty(dateAllTimeStr) && dateAllTimeStr.split(" ").length == 2) {
            mDateText.setText(dateAllTimeStr.split(" ")[0]);
            mTimeText.setText(dateAllTimeStr.split(" ")[1]);
        }
        // Wheel labels are the numbers themselves, item i holding "i" for hours 0 to 23 and for
        // minutes and seconds 0 to 59, so a wheel's current index equals its value.
        List<String[]> timeline_text = new ArrayList<>();
        String[] hour = new String[24];
        for (int i = 0; i < 24; i++) {
            hour[i] = String.valueOf(i);
        }
        String[] min = new String[60];
        String[] sec = new String[60];
        for (int i = 0; i < 60; i++) {
            min[i] = String.valueOf(i);
            sec[i] = String.valueOf(i);
        }
        timeline_text.add(hour);
        timeline_text.add(min);
        timeline_text.add(sec);

        // Initial wheel positions are the current hour, minute and second, used as indices into
        // the lists above.
        List<Integer> currentTime = new ArrayList<>();
        currentTime.add(new Date().getHours());
        currentTime.add(new Date().getMinutes());
        currentTime.add(new Date().getSeconds());
        mTimePickerView = view.findViewById(R.id.timePickerView);
        mTimePickerView.setData(timeline_text, currentTime);
        mTimePickerView.setOnWheelViewScrolledListener(new TimePickerView.OnWheelViewScrolledListener() {
            @Override
            public void onWheelViewScrolled(List<WheelView> wheelViews) {
                if (mSelectedCalender == null) {
                    mSelectedCalender = Calendar.getInstance();
                }
                // Copies wheel indices into the Calendar only when exactly three wheels are
                // reported; for example indices 8, 30 and 0 become hour 8, minute 30, second 0 on
                // the selected day.
                if (wheelViews != null && wheelViews.size() == 3) {
                    mSelectedCalender.set(Calendar.HOUR_OF_DAY, wheelViews.get(0).getCurrentItem());
                    mSelectedCalender.set(Calendar.MINUTE, wheelViews.get(1).getCurrentItem());
                    mSelectedCalender.set(Calendar.SECOND, wheelViews.get(2).getCurrentItem());
                }
                // The time label is refreshed even when the wheels were not copied, showing
                // whatever the Calendar holds.
                String dateAllTimeStr = TimeUtils.formatDateTime(mSelectedCalender.getTimeInMillis());
                if (!TextUtils.isEmpty(dateAllTimeStr) && dateAllTimeStr.split(" ").length == 2) {
                    mTimeText.setText(dateAllTimeStr.split(" ")[1]);
                }
            }
        });
    }
}
