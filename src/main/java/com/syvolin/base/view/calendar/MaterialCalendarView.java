/*
 * Draws a month grid and lets the user pick a day within optional inclusive bounds. Every setter
 * stores its value and calls refresh, which rebuilds all 42 day cells. Each cell is coloured from
 * the shared minimum, maximum, selected and alert state. showMonth normalises the shown year and
 * month before refresh reads them. A tap on an enabled cell runs pick, which selects the day and
 * then tells the listener.
 */
package com.syvolin.base.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A month calendar: a title with the previous and next month buttons, the week days, and six weeks
 * of day cells. A day between the minimum and maximum date can be picked; that selects it and tells
 * the OnDateChangedListener. Days given to setAlertCalendar are marked (they have recordings or
 * alerts). Each day cell carries its CalendarDay as its tag.
 */
public class MaterialCalendarView extends LinearLayout {
    /**
     * The colours are used as follows: normal day text; weekday labels and greyed days; the filled
     * circle of the selected day; the circle of an alert day.
     */
    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#BBBBBB");
    private static final int COLOR_SELECTED = Color.parseColor("#2D8CF0");
    private static final int COLOR_ALERT = Color.parseColor("#FFE3B0");

    private final TextView titleText;
    private final LinearLayout weeks;
    /**
     * Lookups in this set rely on CalendarDay's value equality, so the fresh instances refresh
     * creates still match.
     */
    private final Set<CalendarDay> alertDays = new HashSet<>();
    private CalendarDay minimumDate;
    private CalendarDay maximumDate;
    private CalendarDay selectedDate;
    private boolean showOtherDates;
    private OnDateChangedListener listener;
    /**
     * The month shown: its year and 0-based month.
     */
    private int shownYear;
    private int shownMonth;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = cell(context, "<");
        // The shown month minus 1 can be -1, and plus 1 can be 12. showMonth rolls these into the
        // neighbouring year.
        previous.setOnClickListener(v -> showMonth(shownYear, shownMonth - 1));
        titleText = cell(context, "");
        TextView next = cell(context, ">");
        next.setOnClickListener(v -> showMonth(shownYear, shownMonth + 1));
        titleBar.addView(previous, new LayoutParams(0, dp(40), 1));
        titleBar.addView(titleText, new LayoutParams(0, dp(40), 5));
        titleBar.addView(next, new LayoutParams(0, dp(40), 1));
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout weekDays = new LinearLayout(context);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat weekDay = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            // The lenient Calendar wraps values past Saturday. For example, with Monday (2) as the
            // first day, i = 6 sets 8, which formats as Sunday. Only the weekday name is used.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + i);
            TextView label = cell(context, weekDay.format(calendar.getTime()));
            label.setTextColor(COLOR_DISABLED);
            weekDays.addView(label, new LayoutParams(0, dp(32), 1));
        }
        addView(weekDays, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Calendar today = Calendar.getInstance();
        // The view opens on the current month, with nothing selected.
        showMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH));
    }

    /**
     * Fits the calendar into height pixels: the six weeks share what the title and week days
     * leave.
     */
    public void setCalendarParams(int height) {
        // Subtracts the 40 dp title row and the 32 dp weekday row. For example, at density 2 with
        // height 600, that leaves 600 - 80 - 64 = 456 px. The height is clamped so it never goes
        // below 0.
        weeks.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(0, height - dp(40) - dp(32))));
    }

    /**
     * Whether the leading and trailing days of the neighbouring months are shown in the grid.
     */
    public void setShowOtherDates(boolean showOtherDates) {
        this.showOtherDates = showOtherDates;
        refresh();
    }

    public void setMinimumDate(CalendarDay day) {
        minimumDate = day;
        refresh();
    }

    public void setMinimumDate(Date date) {
        setMinimumDate(CalendarDay.from(date));
    }

    public void setMaximumDate(CalendarDay day) {
        maximumDate = day;
        refresh();
    }

    public void setMaximumDate(Date date) {
        setMaximumDate(CalendarDay.from(date));
    }

    /**
     * Selects the day and shows its month; the listener is not told.
     */
    public void setSelectedDate(CalendarDay day) {
        selectedDate = day;
        if (day != null) {
            // showMonth refreshes as well, so both branches redraw.
            showMonth(day.getYear(), day.getMonth());
        } else {
            refresh();
        }
    }

    public void setSelectedDate(Date date) {
        setSelectedDate(CalendarDay.from(date));
    }

    public CalendarDay getSelectedDate() {
        return selectedDate;
    }

    /**
     * The days to mark; null entries are skipped.
     */
    public void setAlertCalendar(CalendarDay[] days) {
        // Replaces the earlier marks rather than adding to them. A null array clears all marks.
        alertDays.clear();
        if (days != null) {
            for (CalendarDay day : days) {
                if (day != null) {
                    alertDays.add(day);
                }
            }
        }
        refresh();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        // Only a user's tap reaches the listener. The setters never call it.
        this.listener = listener;
    }

    private void showMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Day 1 of a possibly out-of-range month lets Calendar normalise it. For example, (2026,
        // -1) reads back as 2025 and 11, and (2026, 12) as 2027 and 0.
        calendar.set(year, month, 1);
        shownYear = calendar.get(Calendar.YEAR);
        shownMonth = calendar.get(Calendar.MONTH);
        refresh();
    }

    private void refresh() {
        Context context = getContext();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(shownYear, shownMonth, 1);
        titleText.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(calendar.getTime()));
        // Back to the first day of the week that holds the 1st.
        int lead = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -lead);

        // All cells, tags and click listeners are recreated, so nothing from an earlier month
        // stays attached.
        weeks.removeAllViews();
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < 7; i++) {
                CalendarDay day = CalendarDay.from(calendar.getTime());
                // Checking the month alone is enough. The 42 cells start at most 6 days before the
                // 1st, so they reach only the two neighbouring months, whose month numbers differ
                // from this one even across a year.
                boolean inMonth = day.getMonth() == shownMonth;
                // A blank cell gets no tag, no listener and no colouring.
                TextView cell = cell(context, inMonth || showOtherDates ? String.valueOf(day.getDay()) : "");
                if (inMonth || showOtherDates) {
                    bindDay(cell, day, inMonth);
                }
                row.addView(cell, new LayoutParams(0, dp(40), 1));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            weeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void bindDay(TextView cell, CalendarDay day, boolean inMonth) {
        // Both bounds are inclusive, and a null bound leaves that side open.
        boolean enabled = (minimumDate == null || !day.isBefore(minimumDate))
                && (maximumDate == null || !day.isAfter(maximumDate));
        cell.setTag(day);
        cell.setEnabled(enabled);
        // An enabled day of a neighbouring month is greyed but can still be tapped.
        cell.setTextColor(enabled && inMonth ? COLOR_TEXT : COLOR_DISABLED);
        // Selection wins over an alert mark. A null selectedDate never matches.
        if (day.equals(selectedDate)) {
            cell.setBackground(circle(COLOR_SELECTED));
            cell.setTextColor(Color.WHITE);
        } else if (alertDays.contains(day)) {
            cell.setBackground(circle(COLOR_ALERT));
        }
        if (enabled) {
            cell.setOnClickListener(v -> pick(day));
        }
    }

    private void pick(CalendarDay day) {
        // Moves the grid to the picked day's month, which matters for a neighbouring-month day.
        // Only after that is the listener told.
        setSelectedDate(day);
        if (listener != null) {
            listener.onDateChanged(this, day);
        }
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(COLOR_TEXT);
        view.setText(text);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
