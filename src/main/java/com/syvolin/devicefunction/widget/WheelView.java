/*
 * Draws a column of strings centred on currentItem and turns it by vertical drags. offset holds
 * the part of a drag not yet turned into whole items. onTouchEvent converts each full item height
 * of drag into a step of currentItem, and onDraw places each item by its index distance plus
 * offset. Release zeroes offset and notifies the listeners. scroll jumps by whole items and
 * notifies at once. When cyclic is set, indexes wrap in setCurrentItem, in onDraw and while
 * dragging.
 */
package com.syvolin.devicefunction.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a column of texts, the current one in the middle between two lines and the
 * neighbours above and below. Dragging turns the wheel; on release it settles on the nearest item
 * and the scrolling listeners are told. A cyclic wheel runs on past its ends.
 */
public class WheelView extends View {
    /**
     * Told when the user starts turning the wheel and when it has settled.
     */
    public interface OnWheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    /**
     * The measured height fits this many items. onDraw draws one more on each side so that partly
     * shown items appear while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final List<OnWheelScrollListener> listeners = new ArrayList<>();
    /**
     * The array starts empty rather than null, so the length checks hold before setItems is
     * called.
     */
    private String[] items = new String[0];
    private int currentItem;
    private boolean cyclic;
    /**
     * How far the wheel is dragged from currentItem, in pixels; positive shows earlier items.
     */
    private float offset;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#DBDCE1"));
        linePaint.setStrokeWidth(density);
    }

    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        // Keeps currentItem valid for the new array: 7 with 5 items becomes 4. For an empty array,
        // length-1 is -1 and max turns it into 0.
        currentItem = Math.max(0, Math.min(currentItem, this.items.length - 1));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Turns to index (taken round the wheel when cyclic, kept within it otherwise).
     */
    public void setCurrentItem(int index) {
        if (items.length == 0) {
            return;
        }
        // Cyclic wrap: with 24 items, -1 gives ((-1 % 24) + 24) % 24 = 23 and 25 gives 1. A
        // non-cyclic wheel clamps -1 to 0 and 30 to 23.
        currentItem = cyclic ? ((index % items.length) + items.length) % items.length
                : Math.max(0, Math.min(index, items.length - 1));
        offset = 0;
        invalidate();
    }

    public void setViewAdapter(com.syvolin.devicefunction.widget.adapter.ArrayWheelAdapter<?> adapter) {
        setItems(adapter.getTexts());
    }

    /**
     * Turns the wheel by itemsToScroll items (the time, in ms, is not animated here) and tells the
     * scrolling listeners it has settled.
     */
    public void scroll(int itemsToScroll, int time) {
        setCurrentItem(currentItem + itemsToScroll);
        // The loop runs over a copy, so a listener may add listeners during the callback without
        // disturbing it. Only onScrollingFinished is sent here, not onScrollingStarted.
        for (OnWheelScrollListener listener : new ArrayList<>(listeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        listeners.add(listener);
    }

    private float itemHeight() {
        // One item slot is twice the text size, and measure, draw and drag all use it. For
        // example, 18 at density 2 gives 36 px text, 72 px items and a 360 px wanted height.
        return textPaint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is four text sizes. resolveSize lets the parent's spec override it.
        int width = resolveSize((int) (textPaint.getTextSize() * 4), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines frame the centre slot, one item high.
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        // half is 3 for 5 visible items, so indexes currentItem-3 through currentItem+3 are drawn.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && items.length > 0) {
                index = ((index % items.length) + items.length) % items.length;
            } else if (index < 0 || index >= items.length) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // distance runs from 0 at the centre to 1 at half item heights away. Alpha therefore
            // fades from 255 down to (int) 76.5 = 76.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
            textPaint.setColor(Color.argb((int) (255 * (1 - 0.7f * distance)), 0x33, 0x33, 0x33));
            // The baseline is shifted by half of descent plus ascent (which is negative), so the
            // glyphs centre on y.
            canvas.drawText(items[index], centerX, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.length == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // With item height 72 and offset 80, round(1.11) is 1 step. The target is then
                // currentItem-1, and offset drops to 8. On a non-cyclic wheel at item 0 the target
                // clamps to 0, so offset keeps growing.
                int steps = Math.round(offset / itemHeight());
                if (steps != 0) {
                    int target = currentItem - steps;
                    if (!cyclic) {
                        target = Math.max(0, Math.min(target, items.length - 1));
                    }
                    offset -= (currentItem - target) * itemHeight();
                    // setCurrentItem would zero offset, so the remainder is saved and restored
                    // around it.
                    setCurrentItemKeepingOffset(target);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release drops the partial offset. The wheel rests on the item the last move made
                // current, which is the nearest because steps are rounded.
                offset = 0;
                invalidate();
                for (OnWheelScrollListener listener : new ArrayList<>(listeners)) {
                    listener.onScrollingFinished(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setCurrentItemKeepingOffset(int index) {
        float kept = offset;
        setCurrentItem(index);
        offset = kept;
    }
}
