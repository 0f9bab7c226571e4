package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The cursor line the charts of the report are read with. SEEKBAR_MAX is the number of slots of a
 * chart: one every 300 s over 24 hours.
 */
public class BabyChartSlideCursorView extends View {
    public static final int SEEKBAR_MAX = 288;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;

    public BabyChartSlideCursorView(Context context) {
        this(context, null);
    }

    public BabyChartSlideCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x0E, 0xA1, 0x97));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Puts the cursor on the slot at position (0 .. SEEKBAR_MAX).
     */
    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(SEEKBAR_MAX, position));
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() * position / (float) SEEKBAR_MAX;
        canvas.drawLine(x, 0, x, getHeight(), paint);
    }
}
