package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The four PIR detection areas of a doorbell, side by side from left to right over the picture of
 * its view. A tap on an area switches it on or off and tells the listener the four states; an area
 * that is on is drawn shaded, one that is off only outlined.
 */
public class DetectAreaView extends View {

    public interface IDetectAreaClickListener {
        void onDetectAreaClick(boolean[] area);
    }

    private final boolean[] area = new boolean[4];
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IDetectAreaClickListener listener;

    public DetectAreaView(Context context) {
        this(context, null);
    }

    public DetectAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.parseColor("#662ECE99"));
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2f);
    }

    public void setIDetectAreaClickListener(IDetectAreaClickListener listener) {
        this.listener = listener;
    }

    /** Shows these four states (index 0 is the leftmost area). */
    public void setArea(boolean[] states) {
        for (int i = 0; i < area.length; i++) {
            area[i] = states != null && i < states.length && states[i];
        }
        invalidate();
    }

    /** Switches area index and tells the listener, as a tap on it does. */
    public void toggleArea(int index) {
        area[index] = !area[index];
        invalidate();
        if (listener != null) {
            listener.onDetectAreaClick(area.clone());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            toggleArea(Math.max(0, Math.min(area.length - 1, (int) (event.getX() * area.length / getWidth()))));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() / (float) area.length;
        for (int i = 0; i < area.length; i++) {
            if (area[i]) {
                canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), fill);
            }
            canvas.drawRect(i * w, 0, (i + 1) * w, getHeight(), line);
        }
    }
}
