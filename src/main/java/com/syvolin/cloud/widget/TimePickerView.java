package com.syvolin.cloud.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvolin.devicefunction.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of wheels (e.g. hours, minutes, seconds), one per item array given to setData. When a
 * wheel settles, the OnWheelViewScrolledListener gets all the wheels, in order.
 */
public class TimePickerView extends LinearLayout {
    public interface OnWheelViewScrolledListener {
        void onWheelViewScrolled(List<WheelView> wheelViews);
    }

    private final List<WheelView> wheelViews = new ArrayList<>();
    private OnWheelViewScrolledListener listener;

    private final WheelView.OnWheelScrollListener scrollListener = new WheelView.OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (listener != null) {
                listener.onWheelViewScrolled(wheelViews);
            }
        }
    };

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One wheel per array of items; positions (may be shorter or null) give the items they start
     * on, the first otherwise.
     */
    public void setData(List<String[]> data, List<Integer> positions) {
        removeAllViews();
        wheelViews.clear();
        for (int i = 0; i < data.size(); i++) {
            WheelView wheel = new WheelView(getContext());
            wheel.setItems(data.get(i));
            wheel.setCyclic(true);
            if (positions != null && i < positions.size() && positions.get(i) != null) {
                wheel.setCurrentItem(positions.get(i));
            }
            wheel.addScrollingListener(scrollListener);
            wheelViews.add(wheel);
            addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnWheelViewScrolledListener(OnWheelViewScrolledListener listener) {
        this.listener = listener;
    }
}
