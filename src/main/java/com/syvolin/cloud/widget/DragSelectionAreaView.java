package com.syvolin.cloud.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The window drawn over the cloud timeline while a stretch is chosen for download or delete: two
 * handles around the screen centre, with the start and end times between them. Dragging a handle
 * reports its new x to the DragSelectListener, which maps it to a time and sets it back.
 */
public class DragSelectionAreaView extends View {
    private static final int DOWNLOAD_COLOR = Color.parseColor("#FF23CA7A");
    private static final int DELETE_COLOR = Color.parseColor("#FFFF4D4F");

    public interface DragSelectListener {
        /**
         * isLeft tells which handle moved; x is its new position in screen pixels.
         */
        void onDragSelect(boolean isLeft, float x);

        /** The finger left the handle (the playback tab's selection). */
        default void onDragEnd() {
        }
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint();
    private DragSelectListener listener;
    private float leftX;
    private float rightX;
    private long leftTime;
    private long rightTime;
    private Boolean draggingLeft;

    public DragSelectionAreaView(Context context) {
        this(context, null);
    }

    public DragSelectionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(4f);
        setLineColor(true);
    }

    public void setOnDragSelectListener(DragSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Green handles for a download, red ones for a delete.
     */
    public void setLineColor(boolean isDownload) {
        int color = isDownload ? DOWNLOAD_COLOR : DELETE_COLOR;
        linePaint.setColor(color);
        areaPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    /**
     * Puts the handles halfWidth pixels either side of the centre, over startTime and endTime.
     */
    public void initSelection(int halfWidth, long startTime, long endTime) {
        float centre = getResources().getDisplayMetrics().widthPixels / 2f;
        leftX = centre - halfWidth;
        rightX = centre + halfWidth;
        updateSelection(startTime, endTime);
    }

    public void updateSelection(long startTime, long endTime) {
        leftTime = startTime;
        rightTime = endTime;
        invalidate();
    }

    public void setLeftSelectTime(long time) {
        leftTime = time;
        invalidate();
    }

    public void setRightSelectTime(long time) {
        rightTime = time;
        invalidate();
    }

    public long getLeftSelectTime() {
        return leftTime;
    }

    public long getRightSelectTime() {
        return rightTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(leftX, 0, rightX, getHeight(), areaPaint);
        canvas.drawLine(leftX, 0, leftX, getHeight(), linePaint);
        canvas.drawLine(rightX, 0, rightX, getHeight(), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(x - leftX) <= Math.abs(x - rightX);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft == null) {
                    return false;
                }
                if (draggingLeft) {
                    leftX = Math.min(x, rightX);
                } else {
                    rightX = Math.max(x, leftX);
                }
                if (listener != null) {
                    listener.onDragSelect(draggingLeft, draggingLeft ? leftX : rightX);
                }
                invalidate();
                return true;
            default:
                if (draggingLeft != null && listener != null) {
                    listener.onDragEnd();
                }
                draggingLeft = null;
                return true;
        }
    }
}
