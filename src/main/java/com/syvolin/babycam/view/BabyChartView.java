package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The night chart of the report: over 24 hours from the chart's start, one band each for the spans
 * of crying, resting, being away and moving (pairs of start and end, seconds after the start).
 * Each band can be hidden. Touching the chart moves its cursor; the listener gets the second under
 * it and which bands cover it.
 */
public class BabyChartView extends View {
    public interface onCursorMoveListener {
        void onCursorMove(int timestamp, boolean crying, boolean rest, boolean away, boolean active);
    }

    private static final int SPAN = 24 * 3600;

    private final List<List<Pair<Long, Long>>> bands = new ArrayList<>();
    private final boolean[] shown = {true, true, true, true};
    private final Paint[] paints = new Paint[4];
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onCursorMoveListener listener;
    private int cursor = -1;

    public BabyChartView(Context context) {
        this(context, null);
    }

    public BabyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // cry, rest, away, active
        int[] colors = {Color.rgb(0xFF, 0x2C, 0x2C), Color.rgb(0x6C, 0xB4, 0xF0), Color.rgb(0xCF, 0xCF, 0xCF),
                Color.rgb(0x0E, 0xA1, 0x97)};
        for (int i = 0; i < 4; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setColor(colors[i]);
            bands.add(new ArrayList<>());
        }
        cursorPaint.setColor(Color.rgb(0x4A, 0x4A, 0x4A));
        cursorPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setListener(onCursorMoveListener listener) {
        this.listener = listener;
    }

    public void setData(List<Pair<Long, Long>> cry, List<Pair<Long, Long>> rest, List<Pair<Long, Long>> away,
                        List<Pair<Long, Long>> active) {
        bands.set(0, new ArrayList<>(cry));
        bands.set(1, new ArrayList<>(rest));
        bands.set(2, new ArrayList<>(away));
        bands.set(3, new ArrayList<>(active));
        invalidate();
    }

    public void setShowCry(boolean show) {
        setShown(0, show);
    }

    public void setShowRest(boolean show) {
        setShown(1, show);
    }

    public void setShowAway(boolean show) {
        setShown(2, show);
    }

    public void setShowActive(boolean show) {
        setShown(3, show);
    }

    private void setShown(int band, boolean show) {
        shown[band] = show;
        invalidate();
    }

    /**
     * The spans of the band shown: 0 crying, 1 resting, 2 away, 3 moving; empty when hidden.
     */
    public List<Pair<Long, Long>> getShownSpans(int band) {
        return shown[band] ? bands.get(band) : new ArrayList<>();
    }

    /**
     * Moves the cursor to the second second (after the chart's start) and tells the listener.
     */
    public void moveCursor(int second) {
        cursor = Math.max(0, Math.min(SPAN, second));
        invalidate();
        if (listener != null) {
            listener.onCursorMove(cursor, covers(0, cursor), covers(1, cursor), covers(2, cursor), covers(3, cursor));
        }
    }

    private boolean covers(int band, long second) {
        for (Pair<Long, Long> span : getShownSpans(band)) {
            if (span.first <= second && second <= span.second) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() > 0) {
            moveCursor((int) (event.getX() * SPAN / getWidth()));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bandHeight = getHeight() / 4f;
        for (int band = 0; band < 4; band++) {
            for (Pair<Long, Long> span : getShownSpans(band)) {
                float left = getWidth() * span.first / (float) SPAN;
                float right = getWidth() * span.second / (float) SPAN;
                canvas.drawRect(left, band * bandHeight, Math.max(right, left + 1), (band + 1) * bandHeight, paints[band]);
            }
        }
        if (cursor >= 0) {
            float x = getWidth() * cursor / (float) SPAN;
            canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
        }
    }
}
