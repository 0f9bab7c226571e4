package com.syvolin.cloud.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvolin.cloud.newCloud.bean.CloudVideoDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The strip of days above the cloud timeline, oldest on the left. A day with recordings is drawn
 * bright, one without dim; the selected day is underlined in green. Tapping a day, or
 * setPosition, selects it and tells the listener.
 */
public class ScrollDateView extends HorizontalScrollView {
    private static final int SELECTED = Color.parseColor("#FF23CA7A");
    private static final int WITH_VIDEO = Color.WHITE;
    private static final int WITHOUT_VIDEO = Color.parseColor("#66FFFFFF");

    public interface PositionChangeListener {
        void onPositionChanged(int position);
    }

    /**
     * The player module's listener: isSelected is true when the user tapped the day.
     */
    public interface DatePositionListener {
        void onPositionChanged(int position, boolean isSelected);
    }

    private final LinearLayout container;
    private final List<CloudVideoDay> days = new ArrayList<>();
    private PositionChangeListener listener;
    private DatePositionListener dateListener;
    private int currentPosition = -1;

    public ScrollDateView(Context context) {
        this(context, null);
    }

    public ScrollDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setPositionChangeListener(PositionChangeListener listener) {
        this.listener = listener;
    }

    public void setPositionChangeListener(DatePositionListener listener) {
        this.dateListener = listener;
    }

    public List<CloudVideoDay> getVideoDays() {
        return days;
    }

    public boolean isCurrentPosition(int position) {
        return position == currentPosition;
    }

    /**
     * Rebuilds the strip from days (timestamps in seconds), keeping the selected position.
     */
    public void setVideoDays(List<CloudVideoDay> videoDays) {
        days.clear();
        days.addAll(videoDays);
        container.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.getDefault());
        for (int i = 0; i < days.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 12, 24, 12);
            item.setText(format.format(new Date(days.get(i).timeStamp * 1000L)));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabled()) {
                        select(position, true);
                    }
                }
            });
            container.addView(item);
        }
        refresh();
    }

    /**
     * Selects position and tells the listener, also when it was already selected.
     */
    public void setPosition(int position) {
        select(position, false);
    }

    private void select(int position, boolean byUser) {
        if (position < 0 || position >= days.size()) {
            return;
        }
        setDateViewPosition(position);
        if (listener != null) {
            listener.onPositionChanged(position);
        }
        if (dateListener != null) {
            dateListener.onPositionChanged(position, byUser);
        }
    }

    /**
     * Selects position and scrolls to it without telling the listener.
     */
    public void setDateViewPosition(int position) {
        if (position < 0 || position >= days.size()) {
            return;
        }
        currentPosition = position;
        refresh();
        final View item = container.getChildAt(position);
        if (item != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(item.getLeft() - (getWidth() - item.getWidth()) / 2, 0);
                }
            });
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The text of the day at position, as the strip shows it.
     */
    public CharSequence getDayText(int position) {
        return ((TextView) container.getChildAt(position)).getText();
    }

    public void refresh() {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView item = (TextView) container.getChildAt(i);
            boolean hasVideo = days.get(i).isHasVideo;
            item.setTextColor(i == currentPosition ? SELECTED : hasVideo ? WITH_VIDEO : WITHOUT_VIDEO);
            item.setSelected(i == currentPosition);
        }
    }
}
