// Stand-in for the Xiaomi fastvideo decoder SDK (com.xiaomi.fastvideo), which no registry serves:
// PhotoView, the view the decoder renders into. The stand-in decodes only uncompressed frames (width x
// height pixels, 4 bytes each, ARGB) in software, whether or not hardware decoding was asked for, and
// shows the last frame or bitmap it was handed, scaled to the view and then by the view's zoom.
package com.xiaomi.fastvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PhotoView extends View {

    public interface PhotoSnapCallback {
        void onSnap(Bitmap bitmap);
    }

    private HardDecodeExceptionCallback exceptionCallback;
    private DecodeOneVideoFrameCallback frameCallback;
    private Bitmap shown;
    private boolean paused;
    private float zoom = 1f;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the decoder and the callbacks it reports to; either callback may be null. */
    public void initial(boolean hardDecode, HardDecodeExceptionCallback exceptionCallback,
                        DecodeOneVideoFrameCallback frameCallback) {
        this.exceptionCallback = exceptionCallback;
        this.frameCallback = frameCallback;
    }

    /**
     * Decodes a frame and shows it; called on the caller's decoding thread. Frames handed over
     * while paused are dropped undrawn. Returns false when the frame could not be decoded.
     */
    public boolean drawVideoFrame(VideoFrame frame) {
        if (paused) {
            return true;
        }
        long start = System.currentTimeMillis();
        if (frame.data == null || frame.width <= 0 || frame.height <= 0
                || frame.data.length != frame.width * frame.height * 4) {
            if (exceptionCallback != null) {
                exceptionCallback.onOtherException(new IllegalArgumentException("cannot decode frame"));
            }
            return false;
        }
        int[] colors = new int[frame.width * frame.height];
        for (int i = 0; i < colors.length; i++) {
            int p = i * 4;
            colors[i] = (frame.data[p] & 0xFF) << 24 | (frame.data[p + 1] & 0xFF) << 16
                    | (frame.data[p + 2] & 0xFF) << 8 | (frame.data[p + 3] & 0xFF);
        }
        show(Bitmap.createBitmap(colors, frame.width, frame.height, Bitmap.Config.ARGB_8888));
        if (exceptionCallback != null) {
            exceptionCallback.onDecodePerformance(System.currentTimeMillis() - start);
        }
        if (frameCallback != null) {
            frameCallback.onDecodeOneVideoFrameFinish(frame);
        }
        return true;
    }

    /** Shows a still picture in place of the video. */
    public void drawBitmap(Bitmap bitmap) {
        show(bitmap);
    }

    private synchronized void show(Bitmap bitmap) {
        shown = bitmap;
        postInvalidate();
    }

    /** Hands the picture shown now, or null when there is none, to the callback. */
    public void snap(PhotoSnapCallback callback) {
        Bitmap bitmap;
        synchronized (this) {
            bitmap = shown == null ? null : shown.copy(Bitmap.Config.ARGB_8888, false);
        }
        callback.onSnap(bitmap);
    }

    public void clearView() {
        show(null);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        paused = true;
        clearView();
    }

    /** Zooms the picture around the view's centre; 1 shows it whole. */
    public void setZoom(float zoom) {
        this.zoom = zoom;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        synchronized (this) {
            bitmap = shown;
        }
        if (bitmap != null) {
            float w = getWidth() * zoom;
            float h = getHeight() * zoom;
            float left = (getWidth() - w) / 2;
            float top = (getHeight() - h) / 2;
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(left, top, left + w, top + h), null);
        }
    }
}
