/*
 * Times map to x through timeToX and back through xToTime, with one handle width kept free at each
 * side for the handles drawn outside the section. A touch down picks one drag mode by hit test.
 * Each move then clamps the chosen value and tells the listener, between onDragStart and
 * onDragEnd. The set methods clamp too but call no listener. Until initDuration gives a nonzero
 * length, touches are ignored.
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
 * The clip range bar of the video clip screen: the video's length across the view's width, a
 * chosen section between two handles, and a play marker. Dragging a handle moves that end of the
 * section (never closer to the other than the shortest length given to initDuration); with
 * progress dragging on, dragging inside the section moves the marker. Times are in milliseconds.
 */
public class VideoClipView extends View {

    public interface OnVideoSectionChangedListener {
        void onDragStart(VideoClipView videoEditor);

        void onSectionChanged(VideoClipView videoEditor, int start, int end, int length);

        void onProgressChanged(VideoClipView videoEditor, int progress);

        void onDragEnd(VideoClipView videoEditor);
    }

    /**
     * Drag modes held in dragging: none, start handle, end handle and play marker.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;
    private static final int DRAG_PROGRESS = 3;

    private final Paint sectionPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final Paint markerPaint = new Paint();
    private final float handleWidth;
    private OnVideoSectionChangedListener listener;
    private boolean supportDragProgress = true;
    private int duration;
    private int minDuration;
    private int startTime;
    private int endTime;
    private int currentPosition;
    private int dragging = DRAG_NONE;

    public VideoClipView(Context context) {
        this(context, null);
    }

    public VideoClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Handle width is 12 dp in pixels: 24 px at density 2.
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        sectionPaint.setColor(Color.argb(80, 0, 186, 173));
        handlePaint.setColor(Color.rgb(0, 186, 173));
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnVideoSectionChangedListener(OnVideoSectionChangedListener listener) {
        this.listener = listener;
    }

    public void setSupportDragProgress(boolean support) {
        supportDragProgress = support;
    }

    /**
     * The video's length and the shortest section allowed; the whole video is the section.
     */
    public void initDuration(int duration, int minDuration) {
        // A negative length becomes 0, and the shortest section is capped at the length, so a 2000
        // ms video with a minimum of 3000 allows 2000. The play position is not reset.
        this.duration = Math.max(0, duration);
        this.minDuration = Math.min(minDuration, this.duration);
        startTime = 0;
        endTime = this.duration;
        invalidate();
    }

    public void setStartTime(int startTime) {
        // Clamps only against the other end, so a section set in code can be shorter than the drag
        // minimum.
        this.startTime = clamp(startTime, 0, endTime);
        invalidate();
    }

    public void setEndTime(int endTime) {
        this.endTime = clamp(endTime, startTime, duration);
        invalidate();
    }

    public void setCurrentPosition(int position) {
        // Clamped to the whole video, not to the chosen section.
        currentPosition = clamp(position, 0, duration);
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * The length of the chosen section.
     */
    public int getVideoSegmentDuration() {
        return endTime - startTime;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private float usableWidth() {
        // At least 1, so the mapping never divides by zero before layout gives the view a width.
        return Math.max(1f, getWidth() - 2 * handleWidth);
    }

    private float timeToX(int time) {
        // Example: a width of 1000 px with 24 px handles leaves 952, and time 30000 of 60000 lands
        // at 24 + 476 = 500.
        return duration == 0 ? handleWidth : handleWidth + usableWidth() * time / duration;
    }

    private int xToTime(float x) {
        // The inverse of timeToX, rounded to the nearest millisecond. A touch in the left margin
        // gives 0, and one past the right end gives the full length.
        return clamp(Math.round((x - handleWidth) / usableWidth() * duration), 0, duration);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = timeToX(startTime);
        float right = timeToX(endTime);
        canvas.drawRect(left, 0, right, getHeight(), sectionPaint);
        // The start handle sits just left of the section and the end handle just right of it, each
        // one handle wide.
        canvas.drawRect(left - handleWidth, 0, left, getHeight(), handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, getHeight(), handlePaint);
        float marker = timeToX(currentPosition);
        canvas.drawRect(marker - 1, 0, marker + 1, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each handle's hit zone is its centre plus or minus one handle width. The start
                // handle is tested first, so it wins when the two zones overlap on a short
                // section. Returning false for any other touch leaves the rest of that gesture to
                // other views.
                if (Math.abs(x - (timeToX(startTime) - handleWidth / 2)) <= handleWidth) {
                    dragging = DRAG_START;
                } else if (Math.abs(x - (timeToX(endTime) + handleWidth / 2)) <= handleWidth) {
                    dragging = DRAG_END;
                } else if (supportDragProgress && x > timeToX(startTime) && x < timeToX(endTime)) {
                    dragging = DRAG_PROGRESS;
                } else {
                    return false;
                }
                if (listener != null) {
                    listener.onDragStart(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int time = xToTime(x);
                if (dragging == DRAG_START) {
                    // Keeps at least minDuration before the end: with length 60000, minimum 3000
                    // and end 20000, the start can go up to 17000.
                    startTime = clamp(time, 0, endTime - minDuration);
                } else if (dragging == DRAG_END) {
                    endTime = clamp(time, startTime + minDuration, duration);
                } else if (dragging == DRAG_PROGRESS) {
                    // The marker stays inside the section, and this branch returns before
                    // onSectionChanged because the section did not change.
                    currentPosition = clamp(time, startTime, endTime);
                    if (listener != null) {
                        listener.onProgressChanged(this, currentPosition);
                    }
                    invalidate();
                    return true;
                } else {
                    return false;
                }
                invalidate();
                if (listener != null) {
                    listener.onSectionChanged(this, startTime, endTime, getVideoSegmentDuration());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onDragEnd fires only for a gesture that started a drag, so each call pairs with
                // an earlier onDragStart.
                if (dragging != DRAG_NONE) {
                    dragging = DRAG_NONE;
                    if (listener != null) {
                        listener.onDragEnd(this);
                    }
                    return true;
                }
                return false;
            default:
                return dragging != DRAG_NONE;
        }
    }
}
