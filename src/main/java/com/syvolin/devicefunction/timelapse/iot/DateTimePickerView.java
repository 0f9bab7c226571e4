/*
 * Vertical picker view built from three stacked sections: a top bar with left and right text
 * buttons and a centre message, a row of scrolling wheels, and a tappable repeat-days row. The
 * constructor reads the XML attributes and builds the fixed sections. setPickerData then supplies
 * one string array per wheel and builds that many wheel columns, with optional labels and start
 * positions. Section order and the wheels' cyclic flag are read only while wheels are built, so
 * setBottomButton and setCyclic take effect at the next setPickerData. Button and row taps go to
 * an OnSelectActionListener, and wheel scroll ends go to an OnWheelViewScrolledListener that
 * receives every wheel.
 */
package com.syvolin.devicefunction.timelapse.iot;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.devicefunction.R;
import com.syvolin.devicefunction.widget.WheelScrollListener;
import com.syvolin.devicefunction.widget.WheelView;
import com.syvolin.devicefunction.widget.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 日历时间view
 */
public class DateTimePickerView extends LinearLayout {
    /**
     * Top and bottom margins are set once in buildViews and reused each time layoutChildren
     * re-adds the repeat row.
     */
    LinearLayout.LayoutParams bottomContainerParams;
    private boolean bottomButton;
    private String leftButtonText;
    private OnSelectActionListener selectActionListener;
    private String rightButtonText;
    /**
     * buildWheels only runs after setPickerData has overwritten this with items.size(), so the XML
     * attribute never decides the wheel count.
     */
    private int pickerCount = 1;
    private boolean cyclic;
    private String repeatLabel;
    private String repeatDays;
    private boolean showRepeatDay;
    private int textColor = Color.BLACK;
    private int buttonTextColor = Color.RED;
    /**
     * Overwritten by readAttributes; it holds pixels, because buildWheels applies it to labels
     * with COMPLEX_UNIT_PX.
     */
    private float textSize = spToPx(14);
    private RelativeLayout topContainer;
    private RelativeLayout bottomContainer;
    private LinearLayout wheelContainer;
    private TextView tvCenter;
    private TextView tvLeft;
    private TextView tvRepeatDays;
    private TextView tvRepeatLabel;
    private TextView tvRight;
    private OnWheelViewScrolledListener wheelScrollListener;
    private List<String[]> wheelItems;
    private List<String> labels;
    /**
     * wheelViews, wheelAdapters and labelViews are recreated empty by each setPickerData and
     * filled in wheel order by buildWheels, so index i in each list refers to the same wheel.
     */
    private List<WheelView> wheelViews;
    private List<Integer> initialPositions;
    private List<ArrayWheelAdapter<String>> wheelAdapters;
    private List<TextView> labelViews;
    LinearLayout.LayoutParams wheelContainerParams;
    /**
     * 选择器滚动后 回调的方法
     */
    private WheelScrollListener wheelListener = new WheelScrollListener() {
        @Override
        public void onScrollingFinished(WheelView wheelView) {
            // Wheels exist only after setPickerData has assigned wheelItems, so it is non-null
            // here. The listener receives all wheels rather than only the one that stopped, so it
            // can read every current position at once.
            if (!wheelItems.isEmpty()) {

                if (wheelScrollListener != null) {
                    wheelScrollListener.onWheelViewScrolled(wheelViews);
                }

            }
        }

        @Override
        public void onScrollingStarted(WheelView wheelView) {
        }
    };

    public DateTimePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All attributes are read and all fixed views are built here, so setters that touch
        // tvLeft, tvRight or the repeat row work right after construction.
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * The cast truncates toward zero; for example, 15dp at density 2.5 is 37.5 and becomes 37
     * pixels.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Builds the fixed sections once; wheel columns are added later by buildWheels. Each click
     * listener checks selectActionListener at click time, so a listener set after construction
     * still receives taps.
     */
    private void buildViews() {
        topContainer = new RelativeLayout(getContext());
        tvLeft = new TextView(getContext());
        // The ids are required because the centre text is positioned RIGHT_OF and LEFT_OF these
        // two views.
        tvLeft.setId(R.id.tvLeft);
        tvLeft.setText(leftButtonText);
        tvLeft.setTextColor(buttonTextColor);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onLeftButtonClick(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvRight = new TextView(getContext());
        tvRight.setId(R.id.tvRight);
        tvRight.setText(rightButtonText);
        tvRight.setTextColor(buttonTextColor);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onRightButtonClick(DateTimePickerView.this);
                }
            }
        });
        RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvCenter = new TextView(getContext());
        // Two minimum lines reserve the same bar height whether the centre text is empty or a
        // single line.
        tvCenter.setMinLines(2);
        tvCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvCenter.setTextColor(buttonTextColor);
        tvCenter.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Anchoring the centre text between both buttons, with 8dp margins, stops long text from
        // running under them.
        centerLayoutParams.addRule(RelativeLayout.RIGHT_OF, tvLeft.getId());
        centerLayoutParams.addRule(RelativeLayout.LEFT_OF, tvRight.getId());
        centerLayoutParams.leftMargin = dpToPx(8);
        centerLayoutParams.rightMargin = dpToPx(8);
        topContainer.addView(tvLeft, leftLayoutParams);
        topContainer.addView(tvRight, rightLayoutParams);
        topContainer.addView(tvCenter, centerLayoutParams);
        topContainer.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        wheelContainer = new LinearLayout(getContext());
        wheelContainer.setOrientation(LinearLayout.HORIZONTAL);
        wheelContainer.setGravity(Gravity.CENTER);
        wheelContainer.setBackgroundColor(Color.WHITE);
        wheelContainer.setPadding(0, dpToPx(15), 0, dpToPx(15));
        wheelContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomContainer = new RelativeLayout(getContext());
        tvRepeatLabel = new TextView(getContext());
        tvRepeatLabel.setGravity(Gravity.CENTER);
        tvRepeatLabel.setText(repeatLabel);
        tvRepeatLabel.setTextColor(textColor);
        RelativeLayout.LayoutParams layoutParamsTvLabel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTvLabel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsTvLabel.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatLabel, layoutParamsTvLabel);

        tvRepeatDays = new TextView(getContext());
        tvRepeatDays.setTextSize(13);
        // Shows the raw attribute string; setRepeatDays later replaces it with the formatted text.
        tvRepeatDays.setText(repeatDays);
        tvRepeatDays.setTextColor(textColor);
        tvRepeatDays.setGravity(Gravity.CENTER);
        tvRepeatDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrows_right, 0);
        tvRepeatDays.setCompoundDrawablePadding(dpToPx(5));
        RelativeLayout.LayoutParams layoutParamsTvDays = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTvDays.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsTvDays.addRule(RelativeLayout.CENTER_VERTICAL);
        bottomContainer.addView(tvRepeatDays, layoutParamsTvDays);

        bottomContainer.setBackgroundColor(Color.WHITE);
        bottomContainer.setPadding(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));
        bottomContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectActionListener != null) {
                    selectActionListener.onRepeatDaysClick(DateTimePickerView.this);
                }
            }
        });
        // A vertical LinearLayout's default params are MATCH_PARENT wide and WRAP_CONTENT high,
        // and the cast holds because this view is a LinearLayout.
        bottomContainerParams = (LinearLayout.LayoutParams) generateDefaultLayoutParams();
        bottomContainerParams.bottomMargin = dpToPx(15);
        bottomContainerParams.topMargin = dpToPx(15);
        if (showRepeatDay) {
            bottomContainer.setVisibility(VISIBLE);
        } else {
            bottomContainer.setVisibility(GONE);
        }
        // Adds the sections now so the bars appear even before any data is set; buildWheels calls
        // this again.
        layoutChildren();
    }

    /**
     * Turns comma-separated day numbers 1 to 7 into display text. Null or empty gives the "once"
     * string, and three exact strings map to the workday, weekend and every-day presets. Matching
     * is by exact text, so "7,1" does not hit the weekend preset and is spelled out day by day
     * instead. An entry with spaces, such as "2, 3", makes parseInt throw NumberFormatException.
     */
    public static String formatRepeatDays(Context context, String days) {
        if (TextUtils.isEmpty(days)) {
            return context.getString(R.string.camera_setting_alarm_customize_once);
        }
        if (days.equals("2,3,4,5,6")) {
            return context.getString(R.string.camera_alarm_customize_workday);
        } else if (days.equals("1,7")) {
            return context.getString(R.string.camera_alarm_customize_weekend);
        } else if (days.equals("1,2,3,4,5,6,7")) {
            return context.getString(R.string.camera_alarm_customize_everyday);
        }
        StringBuilder stringBuilder = new StringBuilder();
        String[] dayNumbers = days.split(",");
        String[] dayNames = context.getResources().getStringArray(R.array.alert_calendar_time);

        for (String day : dayNumbers) {
            // Day n takes array entry n-1, so "3,5" appends entries 2 and 4; a number outside the
            // array's range throws ArrayIndexOutOfBoundsException.
            stringBuilder.append(dayNames[Integer.parseInt(day) - 1]);
            stringBuilder.append("、");
        }

        // Removes the single trailing separator; for "3,5" the builder holds entry2、entry4、 and
        // the final 、 is dropped.
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }

    /**
     * The typed array is recycled only after every read. Orientation and buildViews come last so
     * that all attribute fields are set before any view uses them. buttonTextColor falls back to
     * the resolved textColor, so one textColor attribute colours both.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateTimePickerView);
        leftButtonText = typedArray.getString(R.styleable.DateTimePickerView_leftButtonText);
        rightButtonText = typedArray.getString(R.styleable.DateTimePickerView_rightButtonText);
        pickerCount = typedArray.getInt(R.styleable.DateTimePickerView_pickerCount, 1);
        textColor = typedArray.getColor(R.styleable.DateTimePickerView_android_textColor, Color.BLACK);
        textSize = typedArray.getDimension(R.styleable.DateTimePickerView_android_textSize, 14.0F);
        repeatLabel = typedArray.getString(R.styleable.DateTimePickerView_repeatLabel);
        showRepeatDay = typedArray.getBoolean(R.styleable.DateTimePickerView_showRepeatDay, false);
        buttonTextColor = typedArray.getColor(R.styleable.DateTimePickerView_buttonTextColor, textColor);
        repeatDays = typedArray.getString(R.styleable.DateTimePickerView_repeatDays);
        bottomButton = typedArray.getBoolean(R.styleable.DateTimePickerView_isBottomButton, false);
        cyclic = typedArray.getBoolean(R.styleable.DateTimePickerView_isCyclic, false);
        typedArray.recycle();
        setOrientation(VERTICAL);
        buildViews();
    }

    /**
     * The int cast yields whole pixels that are then widened back to float; for example, 14sp at
     * scaled density 3 gives 42.0.
     */
    private float spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources()
                .getDisplayMetrics());
    }

    /**
     * 初始化预设日期
     */
    private void buildWheels() {
        // layoutChildren runs first so the section order matches bottomButton as it is now. The
        // old columns are then removed so repeated setPickerData calls do not stack wheels.
        layoutChildren();
        wheelContainer.removeAllViews();
        for (int i = 0; i < pickerCount; i++) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            /**
             * 设置选择器名称的LabelView
             */
            TextView label = new TextView(getContext());
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);
            // Labels are used only when there is exactly one per wheel; otherwise every label is
            // blank but still takes its 40dp row, which keeps the wheels aligned.
            if (labels != null && labels.size() == pickerCount) {
                label.setText(labels.get(i));
            } else {
                label.setText("");
            }
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            labelViews.add(label);
            LinearLayout.LayoutParams layoutParamsLabel = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(40));
            container.addView(label, layoutParamsLabel);

            /**
             * 设置选择器及其样式
             */
            ArrayWheelAdapter<String> wheelAdapter = new ArrayWheelAdapter<>(getContext(), wheelItems.get(i));
            // The adapter wraps this wheel's array, so wheel i shows the strings of
            // wheelItems.get(i).
            wheelAdapters.add(wheelAdapter);
            WheelView wheelView = new WheelView(getContext());
            LinearLayout.LayoutParams layoutParamsWh = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(150));

            wheelView.setViewAdapter(wheelAdapter);

            /**
             * 设置每个选择器在日历列表中的初始选择日期
             */
            if (initialPositions != null && !initialPositions.isEmpty() && initialPositions.size() == pickerCount) {
                // Start positions apply only when there is one per wheel. Otherwise each wheel
                // starts at its middle item: 24 items start at index 12, and 7 items start at 3.
                // The inner size check always passes, because pickerCount equals
                // wheelItems.size().
                wheelView.setCurrentItem(initialPositions.get(i));
            } else {
                if (wheelItems != null && !wheelItems.isEmpty() && wheelItems.size() == pickerCount) {
                    wheelView.setCurrentItem(wheelItems.get(i).length / 2);
                }
            }

            // cyclic is read here, which is why setCyclic needs a following setPickerData to show.
            wheelView.setCyclic(cyclic);
            // All wheels share one scroll listener, which reports the whole wheel list whenever
            // any wheel stops.
            wheelView.addScrollingListener(wheelListener);
            wheelViews.add(wheelView);
            container.addView(wheelView, layoutParamsWh);
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Zero width with weight 1 gives every column an equal share of the row.
            containerParams.weight = 1;
            wheelContainer.addView(container, containerParams);
        }
    }

    /**
     * Clears the view and re-adds all three sections. With bottomButton set, the top bar holding
     * the buttons goes last, below the repeat row; otherwise it comes first. removeAllViews must
     * run first, because a child can have only one parent.
     */
    private void layoutChildren() {
        removeAllViews();
        if (bottomButton) {
            addView(wheelContainer, wheelContainerParams);
            addView(bottomContainer, bottomContainerParams);
            addView(topContainer, generateDefaultLayoutParams());
        } else {
            addView(topContainer, generateDefaultLayoutParams());
            addView(wheelContainer, wheelContainerParams);
            addView(bottomContainer, bottomContainerParams);
        }
    }

    public RelativeLayout getBottomContainer() {
        return bottomContainer;
    }

    /**
     * Must follow setPickerData, which creates wheelViews; returns one current index per wheel in
     * wheel order.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> selectedIndexes = new ArrayList<>();
        for (int i = 0; i < wheelViews.size(); i++) {
            selectedIndexes.add(wheelViews.get(i).getCurrentItem());
        }
        return selectedIndexes;
    }

    public RelativeLayout getTopContainer() {
        return topContainer;
    }

    public TextView getTvLeft() {
        return tvLeft;
    }

    public TextView getTvRepeatDays() {
        return tvRepeatDays;
    }

    public TextView getTvRepeatLabel() {
        return tvRepeatLabel;
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public List<WheelView> getWheelViews() {
        return wheelViews;
    }

    /**
     * items must be non-null, and its size sets the wheel count. After the wheels are built, the
     * scroll listener gets one immediate call when there is data, so it sees the starting
     * positions without waiting for a scroll.
     */
    public void setPickerData(List<String[]> items, List<String> labs, List<Integer> positions) {
        this.wheelItems = items;
        this.labels = labs;
        this.wheelViews = new ArrayList<>();
        this.wheelAdapters = new ArrayList<>();
        this.labelViews = new ArrayList<>();
        this.pickerCount = items.size();
        this.initialPositions = positions;
        buildWheels();

        if (!items.isEmpty() && wheelScrollListener != null) {
            wheelScrollListener.onWheelViewScrolled(wheelViews);
        }
    }

    /**
     * Only stored; the new order appears when setPickerData next runs layoutChildren.
     */
    public void setBottomButton(boolean bottomButton) {
        this.bottomButton = bottomButton;
    }

    /**
     * The centre text keeps its own colour; setCenterTextColor changes that.
     */
    public void setButtonTextColor(int color) {
        buttonTextColor = color;
        tvLeft.setTextColor(color);
        tvRight.setTextColor(color);
    }

    public void setCenterText(String text) {
        tvCenter.setText(text);
    }

    public void setCenterTextColor(int color) {
        tvCenter.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) treats the value as sp.
     */
    public void setCenterTextSize(float size) {
        tvCenter.setTextSize(size);
    }

    public void setCenterTextViewVisibility(int visibility) {
        tvCenter.clearAnimation();
        tvCenter.setVisibility(visibility);
    }

    /**
     * Only stored; wheels built by the next setPickerData use it.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setLeftButtonText(String text) {
        leftButtonText = text;
        tvLeft.setText(text);
    }

    public void setOnSelectActionListener(OnSelectActionListener listener) {
        selectActionListener = listener;
    }

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener listener) {
        wheelScrollListener = listener;
    }

    /**
     * Keeps the raw string but shows the formatted text; for example, "1,7" shows the weekend
     * string.
     */
    public void setRepeatDays(String days) {
        repeatDays = days;
        tvRepeatDays.setText(formatRepeatDays(getContext(), days));
    }

    public void setRepeatLabel(String label) {
        repeatLabel = label;
        tvRepeatLabel.setText(label);
    }

    public void setRightButtonText(String text) {
        rightButtonText = text;
        tvRight.setText(text);
    }

    /**
     * Unlike setBottomButton, this takes effect at once by toggling the row's visibility.
     */
    public void setShowRepeatDay(boolean showRepeatDay) {
        this.showRepeatDay = showRepeatDay;
        if (showRepeatDay) {
            bottomContainer.setVisibility(VISIBLE);
        } else {
            bottomContainer.setVisibility(GONE);
        }
    }

    /**
     * Wheel labels that are already built keep their colour; the new value reaches labels built by
     * the next setPickerData.
     */
    public void setTextColor(int color) {
        textColor = color;
        tvRepeatDays.setTextColor(color);
        tvRepeatLabel.setTextColor(color);
    }

    /**
     * Updates the four fixed text views in sp, while the stored value is applied as pixels to
     * wheel labels when the wheels are next built.
     */
    public void setTextSize(float size) {
        textSize = size;
        tvRepeatLabel.setTextSize(size);
        tvRepeatDays.setTextSize(size);
        tvLeft.setTextSize(size);
        tvRight.setTextSize(size);
    }

    /**
     * 选项选择完成后回调
     */
    public interface OnSelectActionListener {
        /**
         * Left and right match tvLeft and tvRight; repeat days is a tap anywhere on the repeat
         * row.
         */
        void onLeftButtonClick(DateTimePickerView picker);
        void onRepeatDaysClick(DateTimePickerView picker);
        void onRightButtonClick(DateTimePickerView picker);
    }

    /**
     * Called whenever any wheel stops scrolling, and once after setPickerData with non-empty data.
     */
    public interface OnWheelViewScrolledListener {
        void onWheelViewScrolled(List<WheelView> wheelViews);
    }
}
