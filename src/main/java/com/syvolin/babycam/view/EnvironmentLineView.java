/*
 * Draws a line chart from parallel arrays of values and exist flags, spreading the slots evenly
 * across the width and mapping min..max onto the height. Subclasses call setRange and then
 * setValues. Only setValues invalidates, so a range change made alone shows at the next redraw.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line chart of equally spaced slots between min and max; slots without a reading break the
 * line. The base of the humidity and temperature charts.
 */
abstract class EnvironmentLineView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float min;
    private float max;
    private float[] values = new float[0];
    private boolean[] exist = new boolean[0];

    EnvironmentLineView(Context context, AttributeSet attrs, float min, float max) {
        super(context, attrs);
        this.min = min;
        this.max = max;
        linePaint.setColor(Color.rgb(0x0E, 0xA1, 0x97));
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    void setRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    void setValues(float[] values, boolean[] exist) {
        this.values = values;
        this.exist = exist;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A single slot makes no segment, so fewer than two slots draw nothing.
        if (values.length < 2) {
            return;
        }
        // The first slot sits at x=0 and the last at the right edge; 288 slots on a 574 px view
        // give a step of 574/287 = 2 px.
        float step = getWidth() / (float) (values.length - 1);
        for (int i = 1; i < values.length; i++) {
            // A segment needs a reading at both ends, so one missing slot removes the segments on
            // either side of it.
            if (exist[i - 1] && exist[i]) {
                canvas.drawLine((i - 1) * step, y(values[i - 1]), i * step, y(values[i]), linePaint);
            }
        }
    }

    /**
     * Values are clamped into min..max, and y grows downward, so min maps to the bottom; with
     * 0..100 on a 200 px view, 25 gives y = 200 − 50 = 150.
     */
    private float y(float value) {
        float clamped = Math.max(min, Math.min(max, value));
        return getHeight() - getHeight() * (clamped - min) / (max - min);
    }
}
