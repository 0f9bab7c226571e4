package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that shows value out of max (the baby diary's storage in whole GB, of 5 GB): the filled
 * part in the front colour over the track.
 */
public class IndicatorView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint front = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 5;
    private int value;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(Color.LTGRAY);
        front.setColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    /**
     * Values outside 0..max are drawn as 0 or max.
     */
    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        canvas.drawRect(0, 0, width, height, track);
        if (max > 0) {
            float part = Math.max(0, Math.min(value, max)) / (float) max;
            canvas.drawRect(0, 0, width * part, height, front);
        }
    }
}
