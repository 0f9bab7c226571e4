/*
 * Lays out three PickerView columns for year, month and day in one row, with a highlight band and
 * the unit labels 年, 月 and 日 drawn beside them, and keeps every column inside an inclusive
 * start–end date range. setDate stores the range and refills each column with its first entry
 * selected. Scrolling the year rebuilds the month list and then the day list, and scrolling the
 * month rebuilds the day list. Each change reports year, month and day to OnSelectListener, which
 * the column callbacks call directly, so a listener must be set before the user scrolls. The
 * selected* fields hold the current choice and are clamped into range after each rebuild, and
 * children are sized and placed in onMeasure rather than onLayout.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * picker
 *
 * 年 月 日 三个picker的联动
 */
public class ScrollDatePicker extends ViewGroup {

    private static final String TAG = "DatePicker";

    /**
     * The three columns show strings and report the chosen string, which the callbacks parse back
     * into a number with Integer.valueOf.
     */
    PickerView yearPicker;
    PickerView monthPicker;
    PickerView dayPicker;

    //选中项的颜色
    int selectedTextColor;
    //时间单位字体的画笔
    Paint textPaint;


    /**
     * Highlight band across the vertical centre, 18% of the view height, rebuilt in each onMeasure
     * and painted yellow in onDraw.
     */
    Rect heightRect;

    /**
     * Current choice, with the month 1-based (1 = January), so every Calendar call subtracts 1
     * from it.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    /**
     * Inclusive range bounds set by setDate; months are 1-based, and days must lie in 1 to 31
     * because a day d is read as daylist[d - 1].
     */
    int startYear, startMonth, startDay;
    int endYear, endMonth, endDay;

    /**
     * One seventh of the measured height, set in onMeasure.
     */
    float textSize;

    String textYear, textDay, textMonth;

    /**
     * Left x of each unit label and the shared baseline y, all computed in onMeasure.
     */
    float yearTextX, monthTextX, dayTextX, textY;

    /**
     * Pads to two digits, so 5 becomes "05".
     */
    DecimalFormat decimalFormat;

    /**
     * Index i holds the first 28 + i day strings, giving lists of 28, 29, 30 and 31 entries.
     */
    ArrayList<String>[] daylists;

    Calendar calendar;

    /**
     * Unpadded month labels used when resetMonthList rebuilds the column; the first list from
     * setDate is padded, and both forms parse to the same number.
     */
    static String[] monthlist = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    /**
     * Two-digit day labels; day d is daylist[d - 1].
     */
    static final String[] daylist = new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

    OnSelectListener onSelectListener;

    public ScrollDatePicker(Context context) {
        super(context);
        init(context);
    }

    public ScrollDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // A ViewGroup skips onDraw by default, so without this the band and the unit labels would
        // never be painted.
        setWillNotDraw(false);
        yearPicker = new PickerView(context);
        monthPicker = new PickerView(context);
        dayPicker = new PickerView(context);
        addView(yearPicker);
        addView(monthPicker);
        addView(dayPicker);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textYear = "年";
        textMonth = "月";
        textDay = "日";
        calendar = GregorianCalendar.getInstance();
        decimalFormat = new DecimalFormat("00");
    }

    //根据年月重新设置各月天数
    private void resetDayList() {
        Log.i(TAG, "resetDayList: " + selectedYear +  "  " + selectedMonth);
        // Calendar months are 0-based, and day 1 keeps the date inside that month so
        // getActualMaximum returns its length, for example 29 for a leap-year February.
        calendar.set(selectedYear, selectedMonth - 1, 1);
        int maxday = calendar.getActualMaximum(Calendar.DATE);
        int startIndex = 1;
        // A range that lies inside one month always shows startDay to endDay; otherwise only the
        // start month is cut at the front and only the end month at the back.
        if (startYear == endYear && startMonth == endMonth) {
            startIndex = startDay;
            maxday = endDay;
        } else if (selectedYear == startYear && selectedMonth == startMonth) {
            startIndex = startDay;
        } else if (selectedYear == endYear && selectedMonth == endMonth) {
            maxday = endDay;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = startIndex; i <= maxday; i++) {
            list.add(daylist[i - 1]);
        }
        dayPicker.setDataList(list);
        // Clamp the old day into the new list so it stays chosen where possible: with startDay 15
        // a stored day 10 becomes 15 at index 0, and day 31 in a 30-day month becomes 30.
        if (selectedDay < startIndex) {
            selectedDay = startIndex;
        }else if(selectedDay > maxday){
            selectedDay = maxday;
        }
        // The list starts at startIndex, so day d sits at index d - startIndex.
        dayPicker.setSelected(selectedDay - startIndex); //维持选择日期不变
    }


    /**
     * Rebuilds the month column for selectedYear: the start year begins at startMonth, the end
     * year stops at endMonth, a single-year range does both, and any other year shows 1 to 12.
     */
    private void resetMonthList() {
        int startIndex = 1;
        int maxIndex = 12;
        if (selectedYear == startYear && selectedYear != endYear) {
            startIndex = startMonth;
        }else if (startYear == endYear) {
            startIndex = startMonth;
            maxIndex = endMonth;
        } else if (selectedYear == endYear) {
            maxIndex = endMonth;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = startIndex; i <= maxIndex; i++) {
            list.add(monthlist[i - 1]);
        }
        monthPicker.setDataList(list);
        // The month is clamped before resetDayList reads it, so the day list is always built for a
        // month that is present in the column.
        if (selectedMonth < startIndex) {
            selectedMonth = startIndex;
        }else if(selectedMonth > maxIndex){
            selectedMonth = maxIndex;
        }
        monthPicker.setSelected(selectedMonth - startIndex);//维持选择日期不变
    }

    //设置时间 有可能会打乱当前的时间选择
    private void setDateToPickerView() {
        daylists = new ArrayList[4];
        // Only this loop fills daylists; index i receives the first 28 + i entries of daylist.
        for (int i = 0; i < 4; i++) {
            ArrayList<String> list = new ArrayList<>();
            for (int j = 0; j < i + 28; j++) {
                list.add(daylist[j]);
            }
            daylists[i] = list;
        }

        ArrayList<String> list = new ArrayList<>();
        // Years from startYear to endYear inclusive; the selection and selectedYear are reset to
        // the first year.
        for (int i = startYear; i <= endYear; i++) {
            list.add(String.valueOf(i));
        }
        yearPicker.setDataList(list);
        yearPicker.setCanScrollLoop(false);
        yearPicker.setSelected(0);
        selectedYear = startYear;
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(View view, String selected) {
                selectedYear = Integer.valueOf(selected);
                // Order matters: resetMonthList clamps selectedMonth before resetDayList uses it
                // to size the day list.
                resetMonthList();
                resetDayList();
                onSelectListener.OnSelect(selectedYear, selectedMonth, selectedDay);
            }
        });

        // The first month list ends at endMonth only when the range lies within one year.
        int maxmonth = 12;
        if (startYear == endYear) {
            maxmonth = endMonth;
        }
        list.clear();
        for (int i = startMonth; i <= maxmonth; i++) {
            list.add(decimalFormat.format(i));
        }

        monthPicker.setDataList(list);
        monthPicker.setCanScrollLoop(false);  //不能循环
        monthPicker.setSelected(0);
        selectedMonth = startMonth;
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(View view, String selected) {
                selectedMonth = Integer.valueOf(selected);
                resetDayList();
                onSelectListener.OnSelect(selectedYear, selectedMonth, selectedDay);
            }
        });

        list.clear();
        int start = startDay, max = 31;
        // When start and end share a year and month, the first day list runs from startDay to
        // endDay; otherwise it runs from startDay to the length of the start month.
        if (startYear == endYear && startMonth == maxmonth) {
            max = endDay;
        } else {
            calendar.set(startYear, startMonth - 1, start);
            max = calendar.getActualMaximum(Calendar.DATE);
        }
        for (int i = start; i <= max; i++) {
            list.add(decimalFormat.format(i));
        }
        dayPicker.setDataList(list);
        dayPicker.setCanScrollLoop(false);
        dayPicker.setSelected(0);
        selectedDay = startDay;
        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(View view, String selected) {
                selectedDay = Integer.valueOf(selected);
                onSelectListener.OnSelect(selectedYear, selectedMonth, selectedDay);
            }
        });
        invalidate();
    }

    public OnSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    /**
     * Children are already positioned in onMeasure, so nothing is done here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * The band and labels are drawn here, before the children, so the columns paint over the band
     * while the labels, which sit in parts with no child, stay visible; the shared paint gets its
     * colour reset before each shape.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.i(TAG, "onDraw: ");
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.YELLOW);
        canvas.drawRect(heightRect, textPaint);
        textPaint.setColor(Color.BLACK);
        canvas.drawText(textYear, yearTextX, textY, textPaint);
        canvas.drawText(textMonth, monthTextX, textY, textPaint);
        canvas.drawText(textDay, dayTextX, textY, textPaint);
        super.onDraw(canvas);
    }

    /**
     * The width is split into seven parts: year column in parts 0–1, its label centred in part 2,
     * month column in part 3, label in part 4, day column in part 5, label in part 6. For width
     * 700 and height 350, part is 100, text size is 50 and the year column spans 0 to 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        Log.i(TAG, "onMeasure: " + width + "  " + height);
        int part = width / 7;
        textSize = (float) height / 7f;

        textPaint.setTextSize(textSize);
        float yearTextWidth = textPaint.measureText(textYear);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Top is negative and bottom positive, so subtracting their mean from half the height puts
        // the glyph box's centre on the view's centre.
        textY = height / 2 - (fontMetrics.top + fontMetrics.bottom) / 2;
        yearTextX = 2 * part + (part - yearTextWidth) / 2;
        float textMonthWidth = textPaint.measureText(textMonth);
        monthTextX = 4 * part + (part - textMonthWidth) / 2;
        float textDayWidth = textPaint.measureText(textDay);
        dayTextX = 6 * part + (part - textMonthWidth) / 2;
        // For height 350, mh is 63 and the band runs from 143 to 206 after integer division.
        int mh = (int) (0.18f * height);
        heightRect = new Rect(0, (height - mh) / 2, width, (height + mh) / 2);
        yearPicker.layout(0, 0, 2 * part, height);
        // OR-ing MeasureSpec.EXACTLY into the pixel size forms an exact spec, since the mode sits
        // in the top bits and the size in the rest.
        yearPicker.measure(2 * part | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
        monthPicker.layout(3 * part, 0, 4 * part, height);
        monthPicker.measure(part | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
        dayPicker.layout(5 * part, 0, 6 * part, height);
        dayPicker.measure(part | MeasureSpec.EXACTLY, height | MeasureSpec.EXACTLY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Stores the inclusive range and rebuilds all three columns, which resets the choice to the
     * start date.
     */
    public void setDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        Log.i(TAG, "setDate: ");
        this.startYear = startYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        setDateToPickerView();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Called with year, 1-based month and day each time any column reports a selection.
     */
    public interface OnSelectListener {
        void OnSelect(int year, int month, int day);
    }


}
