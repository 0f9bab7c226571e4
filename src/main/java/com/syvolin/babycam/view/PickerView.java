/*
 * Holds the texts, the index of the centred one and the loop flag; touches and drawing both read
 * these fields, so each change calls invalidate. setDataList must come before setSelected, because
 * the index is checked against the list held at the time.
 */
package com.syvolin.babycam.view;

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
 * One wheel of ScrollDatePicker: a list of texts with the selected one in the middle and its
 * neighbours above and below. A tap above the middle selects the one before, below it the one
 * after (wrapping round only when scrolling may loop); the listener hears of each selection.
 */
public class PickerView extends View {
    public interface OnSelectListener {
        void onSelect(View view, String selected);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> dataList = new ArrayList<>();
    private int selected;
    private boolean canScrollLoop = true;
    private OnSelectListener onSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> dataList) {
        this.dataList = new ArrayList<>(dataList);
        // Keeps the old index if it still fits, else clamps to the last item; for an empty list
        // size - 1 is -1, which is raised to 0, and getSelectedText then returns null.
        selected = Math.max(0, Math.min(selected, this.dataList.size() - 1));
        invalidate();
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        this.canScrollLoop = canScrollLoop;
    }

    /**
     * Selects the text at index, without telling the listener.
     */
    public void setSelected(int index) {
        // An index outside the list is ignored and the old selection stays.
        if (index >= 0 && index < dataList.size()) {
            selected = index;
            invalidate();
        }
    }

    public String getSelectedText() {
        return dataList.isEmpty() ? null : dataList.get(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !dataList.isEmpty()) {
            int next = selected + (event.getY() < getHeight() / 2f ? -1 : 1);
            if (canScrollLoop) {
                // With 5 items and 0 selected, a tap above gives -1, which wraps to (-1 + 5) % 5 =
                // 4; without looping, -1 fails the range check below and nothing changes. With one
                // item the wrap returns the same index, so the listener is not called.
                next = (next + dataList.size()) % dataList.size();
            }
            if (next >= 0 && next < dataList.size() && next != selected) {
                selected = next;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.onSelect(this, dataList.get(selected));
                }
            }
        }
        // Consuming every event, ACTION_DOWN included, is what lets the view receive the ACTION_UP
        // it acts on.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = getHeight() / 5f;
        paint.setTextSize(row * 0.6f);
        for (int offset = -2; offset <= 2; offset++) {
            int index = selected + offset;
            if (canScrollLoop && !dataList.isEmpty()) {
                index = (index + dataList.size()) % dataList.size();
            }
            if (index < 0 || index >= dataList.size()) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            // At a height of 500 each row is 100 tall and the row centres fall at 50 to 450;
            // subtracting half of ascent plus descent moves the baseline so the text sits centred
            // on its row.
            float y = getHeight() / 2f + offset * row - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(dataList.get(index), getWidth() / 2f, y, paint);
        }
    }
}
