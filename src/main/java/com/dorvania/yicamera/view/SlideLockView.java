/*
 * offset is how far the thumb has moved from the track's left end, and it is the only state that
 * drawing and touch handling share. A touch on the thumb starts a drag, and each move clamps
 * offset between 0 and maxOffset. A release or cancel checks whether the thumb reached the end and
 * then always puts offset back to 0.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide to confirm: a round thumb on a track. Dragging it to the track's end calls the listener's
 * onLocked once; letting go before the end puts it back.
 */
public class SlideLockView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offset;
    private float downX;
    private boolean dragging;
    private LockListener lockListener;

    public SlideLockView(Context context) {
        this(context, null);
    }

    public SlideLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#FFE0E0"));
        thumbPaint.setColor(Color.parseColor("#E53935"));
    }

    public void setmLockListener(LockListener lockListener) {
        this.lockListener = lockListener;
    }

    /**
     * The thumb's diameter equals the view's height, so it can travel width minus height: 300 by
     * 60 gives 240, and a view narrower than it is tall gives 0.
     */
    private float maxOffset() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        canvas.drawCircle(r + offset, r, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                dragging = event.getX() <= offset + getHeight();
                // Stores how far the finger is from the thumb's start, so moves keep the grab
                // point under the finger instead of jumping.
                downX = event.getX() - offset;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    offset = Math.max(0, Math.min(maxOffset(), event.getX() - downX));
                    invalidate();
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel at the end counts the same as a release. The lock is reported, and the
                // offset is reset either way, so the thumb springs back even after onLocked.
                if (dragging && offset >= maxOffset() && lockListener != null) {
                    lockListener.onLocked();
                }
                dragging = false;
                offset = 0;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    public interface LockListener {
        void onLocked();
    }
}
