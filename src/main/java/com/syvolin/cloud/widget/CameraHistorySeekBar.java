/*
 * Shows a scrolling timeline of recordings under a fixed centre pointer and turns touches into
 * time changes. Every touch event goes first to the ScaleGestureDetector, which can step scale (an
 * index into MS_PER_PIXEL), and then to the drag handling, which moves progress. onDraw derives
 * the visible time window from progress, scale and the view width each time it runs, so every
 * setter only stores a value and calls invalidate. Callers hear about changes through one
 * OnProgressChangeListener, and the two other listener types are wrapped into it by the
 * setOnProgressChangeListener overloads.
 */
package com.syvolin.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvolin.base.bean.SeekBarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The recording timeline under the cloud player: a time scale that scrolls under a fixed pointer
 * at the centre, with the recorded stretches (events) drawn on it. progress is the time (ms) under
 * the pointer. Dragging scrolls it (onProgressScrolling, fromUser true) and lifting the finger
 * reports the new time (onProgressChanged); a pinch changes the scale (ScaleStatsListener).
 */
public class CameraHistorySeekBar extends View {
    /**
     * Milliseconds per pixel at each scale; the bar starts at scale 1.
     */
    private static final long[] MS_PER_PIXEL = {1000L, 3000L, 10000L, 30000L};

    /**
     * The only listener the bar calls; setting any of the three listener types replaces the one
     * set before.
     */
    public interface OnProgressChangeListener {
        void onTouchStateChanged(boolean touching);

        void onProgressChanged(long time);

        void onProgressScrolling(long time, boolean fromUser);

        void onScrollEnd();
    }

    public interface ScaleStatsListener {
        void onScaleChanged(int scale);
    }

    /**
     * The player module's listener: the finger touches and leaves the bar, a drag starts and
     * stops, and the time under the pointer when a drag ends.
     */
    public interface CameraSeekBarDragListener {
        void onTouchStateChanged(boolean touching);

        void onDragStateChanged(boolean dragging);

        void onSeekTimestampChanged(long timestamp);
    }

    /**
     * The playback tab's listener: a drag starts and stops, and the time under the pointer as it
     * moves and when the finger leaves the bar (touchUp).
     */
    public interface OnHistoryTouchListener {
        void onDraggingChanged(boolean dragging);

        void onSeekChanged(long progress, boolean touchUp);
    }

    private final List<SeekBarEvent> events = new ArrayList<>();
    private final Paint eventPaint = new Paint();
    private final Paint scalePaint = new Paint();
    private final Paint pointerPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private OnProgressChangeListener progressListener;
    private ScaleStatsListener scaleListener;
    /**
     * Until setProgress is called, the pointer sits at the wall-clock time when the view was
     * built.
     */
    private long progress = System.currentTimeMillis();
    /**
     * Kept between 0 and MS_PER_PIXEL.length - 1 by onScale, since every lookup indexes
     * MS_PER_PIXEL with it.
     */
    private int scale = 1;
    private int mode;
    private boolean bottomIndentation;
    private int longScaleHeight = 30;
    private int shortScaleHeight = 15;
    private int longScaleColor = Color.GRAY;
    private int shortScaleColor = Color.GRAY;
    /**
     * Screen-independent x of the previous touch event, so each move scrolls by the difference and
     * not by the absolute position.
     */
    private float lastX;
    /**
     * Remembered so onTouchStateChanged fires only when the state really flips.
     */
    private boolean touching;

    public CameraHistorySeekBar(Context context) {
        this(context, null);
    }

    public CameraHistorySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        eventPaint.setColor(Color.parseColor("#8023CA7A"));
        pointerPaint.setColor(Color.parseColor("#FF23CA7A"));
        pointerPaint.setStrokeWidth(2f);
        scalePaint.setStrokeWidth(1f);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextSize(24f);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                int newScale = scale;
                // Zooms in one step only once the pinch reaches the ratio between neighbouring
                // scales: at scale 1, factor must be at least 3000 / 1000 = 3.
                if (factor > 1f && scale > 0
                        && factor >= (float) MS_PER_PIXEL[scale] / MS_PER_PIXEL[scale - 1]) {
                    newScale = scale - 1;
                } else if (factor < 1f && scale < MS_PER_PIXEL.length - 1
                        && factor <= (float) MS_PER_PIXEL[scale] / MS_PER_PIXEL[scale + 1]) {
                    newScale = scale + 1;
                }
                if (newScale == scale) {
                    // Returning false leaves the event unhandled, so the detector keeps
                    // accumulating the factor and a slow pinch can still reach the threshold.
                    return false;
                }
                scale = newScale;
                invalidate();
                if (scaleListener != null) {
                    scaleListener.onScaleChanged(scale);
                }
                return true;
            }
        });
    }

    /**
     * 0 is the portrait look, 1 the landscape one.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        progressListener = listener;
    }

    /**
     * Turns scroll calls into drag start and stop. dragging turns on at the first user scroll, and
     * onProgressChanged ends it and reports the time only if a drag happened. A tap without
     * movement therefore reports only the touch state, and setProgress calls (fromUser false) are
     * ignored.
     */
    public void setOnProgressChangeListener(final CameraSeekBarDragListener listener) {
        setOnProgressChangeListener(new OnProgressChangeListener() {
            private boolean dragging;

            @Override
            public void onTouchStateChanged(boolean touching) {
                listener.onTouchStateChanged(touching);
            }

            @Override
            public void onProgressChanged(long time) {
                if (dragging) {
                    dragging = false;
                    listener.onDragStateChanged(false);
                    listener.onSeekTimestampChanged(time);
                }
            }

            @Override
            public void onProgressScrolling(long time, boolean fromUser) {
                if (fromUser && !dragging) {
                    dragging = true;
                    listener.onDragStateChanged(true);
                }
            }

            @Override
            public void onScrollEnd() {
            }
        });
    }

    /**
     * Maps touch down and up to dragging. Every finger lift reports the time with touchUp true,
     * even when the finger did not move.
     */
    public void setOnProgressChangeListener(final OnHistoryTouchListener listener) {
        setOnProgressChangeListener(new OnProgressChangeListener() {
            @Override
            public void onTouchStateChanged(boolean touching) {
                listener.onDraggingChanged(touching);
            }

            @Override
            public void onProgressChanged(long time) {
                listener.onSeekChanged(time, true);
            }

            @Override
            public void onProgressScrolling(long time, boolean fromUser) {
                if (fromUser) {
                    listener.onSeekChanged(time, false);
                }
            }

            @Override
            public void onScrollEnd() {
            }
        });
    }

    public void clearEvents() {
        setEvents(null);
    }

    public void setScaleStatsListener(ScaleStatsListener listener) {
        scaleListener = listener;
    }

    /**
     * Copies the entries into the bar's own list, so later changes to the caller's list are not
     * drawn. getEvents hands out that internal list itself.
     */
    public void setEvents(List<SeekBarEvent> list) {
        events.clear();
        if (list != null) {
            events.addAll(list);
        }
        invalidate();
    }

    public List<SeekBarEvent> getEvents() {
        return events;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Moves the pointer to time (ms) without a report to the listener as a user change.
     */
    public void setProgress(long time) {
        progress = time;
        invalidate();
        if (progressListener != null) {
            // The call uses fromUser false, so both wrapping adapters ignore it.
            progressListener.onProgressScrolling(time, false);
        }
    }

    /**
     * The width in pixels of seconds of recording at the current scale.
     */
    public int durationToPixels(long seconds) {
        // At scale 1, 60 seconds give 60000 / 3000 = 20 pixels.
        return (int) (seconds * 1000L / MS_PER_PIXEL[scale]);
    }

    /**
     * The time (ms) under screen x.
     */
    public long pixelToTime(float x) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The centre is the view's centre on screen. Before layout, when the width is still 0,
        // half the display width stands in for it.
        float centre = location[0] + getWidth() / 2f;
        if (getWidth() == 0) {
            centre = getResources().getDisplayMetrics().widthPixels / 2f;
        }
        // At scale 1, an x 100 px right of the centre maps to progress + 300000 ms.
        return progress + (long) ((x - centre) * MS_PER_PIXEL[scale]);
    }

    /**
     * The times under two screen x positions, as (start, end).
     */
    public Pair<Long, Long> getSelectTimeRange(float leftX, float rightX) {
        // The pair is not reordered, so a leftX to the right of rightX gives a start later than
        // the end.
        return new Pair<>(pixelToTime(leftX), pixelToTime(rightX));
    }

    /**
     * When on, event blocks and time labels stop 8 px above the bottom edge.
     */
    public void setEventScaleBottomIndentation(boolean indentation) {
        bottomIndentation = indentation;
        invalidate();
    }

    public void setPointerWidth(int width) {
        pointerPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    public void setLongScaleHeight(int height) {
        longScaleHeight = height;
        invalidate();
    }

    public void setShortScaleHeight(int height) {
        shortScaleHeight = height;
        invalidate();
    }

    public void setLongScaleColor(int color) {
        longScaleColor = color;
        invalidate();
    }

    public void setShortScaleColor(int color) {
        shortScaleColor = color;
        invalidate();
    }

    public void setTimeFontColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        long msPerPixel = MS_PER_PIXEL[scale];
        // The window spans half the width on each side of the pointer. For a width of 1080 at
        // scale 1, left = progress - 540 * 3000 = progress - 1620000 ms (27 minutes).
        long left = progress - width / 2 * msPerPixel;
        long right = progress + width / 2 * msPerPixel;
        int bottom = bottomIndentation ? height - 8 : height;
        for (SeekBarEvent event : events) {
            // Events wholly outside the window are skipped. Partly visible ones are clipped to
            // 0..width.
            if (event.getEndTime() < left || event.getStartTime() > right) {
                continue;
            }
            float startX = (event.getStartTime() - left) / (float) msPerPixel;
            float endX = (event.getEndTime() - left) / (float) msPerPixel;
            canvas.drawRect(Math.max(0, startX), 0, Math.min(width, endX), bottom, eventPaint);
        }
        // A tick falls every 60 px, so it is one minute apart at scale 0 and three minutes apart
        // at scale 1. Ticks are aligned to multiples of step counted from the epoch. Every fifth
        // one is long and labelled HH:mm in the default time zone.
        long step = msPerPixel * 60L;
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (long time = left - left % step; time <= right; time += step) {
            float x = (time - left) / (float) msPerPixel;
            boolean isLong = time % (step * 5) == 0;
            scalePaint.setColor(isLong ? longScaleColor : shortScaleColor);
            canvas.drawLine(x, 0, x, isLong ? longScaleHeight : shortScaleHeight, scalePaint);
            if (isLong) {
                canvas.drawText(format.format(new Date(time)), x + 4, bottom - 4, textPaint);
            }
        }
        // Drawn last so the pointer stays above the events and ticks.
        canvas.drawLine(width / 2f, 0, width / 2f, height, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The detector sees every event before the switch, so pinches are tracked even when a case
        // returns early.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                setTouching(true);
                // Claiming the down event makes the view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                // While two fingers are down or a pinch runs, the bar does not scroll, so zooming
                // does not also move the time.
                if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
                    return true;
                }
                float dx = event.getX() - lastX;
                lastX = event.getX();
                // Dragging right shows earlier times: at scale 1, dx = 10 moves progress back by
                // 30000 ms.
                progress -= (long) (dx * MS_PER_PIXEL[scale]);
                invalidate();
                if (progressListener != null) {
                    progressListener.onProgressScrolling(progress, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel is handled like a lift, so the listener still gets the final time and the
            // scroll end.
            case MotionEvent.ACTION_CANCEL:
                setTouching(false);
                if (progressListener != null) {
                    progressListener.onProgressChanged(progress);
                    progressListener.onScrollEnd();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Takes over the x of the finger that stays (index 1 if finger 0 left, else 0), so
                // the next move does not jump.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                return true;
            default:
                return true;
        }
    }

    private void setTouching(boolean touching) {
        if (this.touching != touching) {
            this.touching = touching;
            if (progressListener != null) {
                progressListener.onTouchStateChanged(touching);
            }
        }
    }
}
