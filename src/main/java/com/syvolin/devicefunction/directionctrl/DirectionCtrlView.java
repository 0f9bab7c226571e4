/*
 * A round touch pad that reports which quarter a press lands in and when the press ends. onDraw
 * fills a circle centred in the view. onTouchEvent measures the touch-down point from the view's
 * centre, and positionOf turns that into a quarter number. The listener then hears a release on
 * lift or cancel. With no listener set, touches are not consumed.
 */
package com.syvolin.devicefunction.directionctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The round direction pad: pressing a quarter (0 left, 1 right, 2 up, 3 down) tells the listener
 * until the finger lifts.
 */
public class DirectionCtrlView extends View {
    public interface OnDirectionListener {
        void onDirectionPressed(int position);

        void onDirectionReleased();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnDirectionListener listener;

    public DirectionCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FFDBDCE1"));
    }

    public void setDirectionListener(OnDirectionListener listener) {
        this.listener = listener;
    }

    /** The quarter of the pad a point falls in. */
    static int positionOf(float dx, float dy) {
        // Ties such as an exact diagonal go to left or right. Screen y grows downwards, so dx=-30,
        // dy=20 gives 0 (left), and dx=5, dy=-40 gives 2 (up).
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so the circle fits a non-square view.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            // Returning false here means the view does not take the gesture, so its later events
            // go elsewhere.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down point picks the quarter. Moving the finger afterwards does not
                // change the direction reported, and a press in a corner outside the drawn circle
                // still counts.
                listener.onDirectionPressed(positionOf(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onDirectionReleased();
                return true;
            default:
                // Moves are consumed so the gesture stays with this view, but they report nothing.
                return true;
        }
    }
}
