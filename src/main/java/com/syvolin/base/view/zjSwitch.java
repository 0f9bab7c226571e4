package com.syvolin.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob, green and right when on, grey and
 * left when off. A tap flips it and tells the listener the new state; setChecked in code tells no
 * one. Java and Kotlin callers both use isChecked()/setChecked() (and isOn()), so it is written in
 * Java, whose getter and setter Kotlin also reads as the property isChecked.
 */
public class zjSwitch extends View {

    public interface OnSwitchChangedListener {
        void onSwitchChanged(zjSwitch s, boolean newState);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private OnSwitchChangedListener listener;
    private boolean checked;

    public zjSwitch(Context context) {
        this(context, null);
    }

    public zjSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public zjSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(v -> {
            setChecked(!checked);
            if (listener != null) {
                listener.onSwitchChanged(this, checked);
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /** The same state as isChecked. */
    public boolean isOn() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        track.set(0f, 0f, getWidth(), getHeight());
        paint.setColor(checked ? Color.parseColor("#FF2ECE99") : Color.parseColor("#FFCCCCCC"));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = checked ? getWidth() - radius : radius;
        canvas.drawCircle(cx, radius, radius * 0.8f, paint);
    }

    private boolean handleTouchEvent = true;

    /**
     * Whether the switch takes touches itself; when not, a touch goes to its row (which then
     * decides the switch's state).
     */
    public void setHandleTouchEvent(boolean handle) {
        handleTouchEvent = handle;
        setClickable(handle);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return handleTouchEvent && super.onTouchEvent(event);
    }
}
