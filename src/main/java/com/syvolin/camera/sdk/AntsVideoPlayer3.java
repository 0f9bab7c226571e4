package com.syvolin.camera.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.syvolin.log.AntsLog;
import com.tutk.IOTC.AVFrame;
import com.xiaomi.fastvideo.DecodeOneVideoFrameCallback;
import com.xiaomi.fastvideo.HardDecodeExceptionCallback;
import com.xiaomi.fastvideo.PhotoView;
import com.xiaomi.fastvideo.VideoFrame;

import java.util.ArrayDeque;

/**
 * Shows a camera's video. Frames handed to addAvFrame (on the main thread) wait in a buffer and
 * are decoded and drawn in order on the player's own thread; after init, resume or clearView,
 * drawing starts once the frame flow pattern's number of frames is buffered. Once a second the
 * data-rate listener is told the bytes and frames received in that second, and it is told when the
 * buffer overflows, when no frame came for NO_DATA_MS, and when decoding kept failing for
 * DECODE_ERROR_MS. A tap goes to the motion-click listener, a double tap to the pan jump listener,
 * and with motion magnification on a pinch zooms the picture.
 */
public class AntsVideoPlayer3 extends PhotoView {
    private static final String TAG = "AntsVideoPlayer3";

    static final int BUFFER_FRAMES = 30;
    static final long NO_DATA_MS = 10000L;
    static final long DECODE_ERROR_MS = 5000L;
    private static final long RATE_INTERVAL_MS = 1000L;
    private static final float MAX_ZOOM = 4f;

    public interface OnDataRateChangedListener {
        /** Bytes and frames received in the last second. */
        void onDataRateChanged(int byteRate, int fps);

        void onFrameRateCalculate(int fps);

        /** The part of the picture shown after a zoom, in view coordinates. */
        void onScreenWindowChanged(boolean isFinger, int surfaceWidth, int surfaceHeight, int x1, int y1, int x2, int y2);

        void onScreenScaleChanged(float scale);

        /** The buffer was full, so the oldest frame was dropped. */
        void onFrameBufferIsFull();

        void onLongTimeDecodeErrorHappened();

        void onLongTimeNoDataHappened();
    }

    public interface OnMotionClickListener {
        void onMotionClick(View view, MotionEvent event);
    }

    /** Told where a double tap asks the camera's head to turn to, as fractions of the view. */
    public interface OnPizJumpListener {
        void onPizJump(float x, float y);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<AVFrame> buffer = new ArrayDeque<>();
    private Thread decodeThread;
    private boolean buffering = true;
    private boolean paused;
    private int frameFlowPattern = 1;

    private OnDataRateChangedListener dataRateListener;
    private OnMotionClickListener motionClickListener;
    private OnPizJumpListener pizJumpListener;

    private int bytesInInterval;
    private int framesInInterval;
    private long lastFrameTime;
    private boolean noDataReported;
    private volatile long decodeFailingSince;
    private boolean decodeErrorReported;

    private boolean motionMagnification;
    private float zoom = 1f;
    private int fixedWidth;
    private int fixedHeight;

    private final Runnable rateTick = new Runnable() {
        @Override
        public void run() {
            checkRates();
            mainHandler.postDelayed(this, RATE_INTERVAL_MS);
        }
    };

    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;

    public AntsVideoPlayer3(Context context) {
        this(context, null);
    }

    public AntsVideoPlayer3(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (motionClickListener != null) {
                    motionClickListener.onMotionClick(AntsVideoPlayer3.this, event);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (pizJumpListener != null && getWidth() > 0 && getHeight() > 0) {
                    pizJumpListener.onPizJump(event.getX() / getWidth(), event.getY() / getHeight());
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyZoom(zoom * detector.getScaleFactor(), true);
                return true;
            }
        });
    }

    /**
     * Sets the decoder up and starts the player. hardDecode asks for hardware decoding; tag names
     * the camera in the log. Either callback may be null.
     */
    public void init(Context context, boolean hardDecode, String tag, HardDecodeExceptionCallback exceptionCallback,
                     DecodeOneVideoFrameCallback frameCallback) {
        AntsLog.d(TAG, "init " + tag + ", hard decode:" + hardDecode);
        initial(hardDecode, exceptionCallback, frameCallback);
        synchronized (buffer) {
            buffer.clear();
            buffering = true;
            if (decodeThread == null) {
                decodeThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        decodeLoop();
                    }
                }, "AntsVideoPlayer3-" + tag);
                decodeThread.start();
            }
        }
        lastFrameTime = SystemClock.uptimeMillis();
        mainHandler.removeCallbacks(rateTick);
        mainHandler.postDelayed(rateTick, RATE_INTERVAL_MS);
    }

    /** How many frames are buffered before drawing starts, such as 5 for a TNP camera. */
    public void setFrameFlowPattern(int frames) {
        frameFlowPattern = Math.max(1, frames);
    }

    /** Takes a frame from the camera; dropped while paused, and non-video frames are ignored. */
    public void addAvFrame(AVFrame frame) {
        if (!frame.isVideo()) {
            return;
        }
        bytesInInterval += frame.getFrmSize();
        framesInInterval++;
        lastFrameTime = SystemClock.uptimeMillis();
        noDataReported = false;
        boolean full = false;
        synchronized (buffer) {
            if (paused || decodeThread == null) {
                return;
            }
            if (buffer.size() >= BUFFER_FRAMES) {
                buffer.pollFirst();
                full = true;
            }
            buffer.addLast(frame);
            buffer.notifyAll();
        }
        if (full && dataRateListener != null) {
            dataRateListener.onFrameBufferIsFull();
        }
    }

    /** Shows a still picture, such as the last snapshot, until video is drawn. */
    public void addBitmap(Bitmap bitmap) {
        drawBitmap(bitmap);
    }

    private void decodeLoop() {
        while (true) {
            AVFrame frame;
            synchronized (buffer) {
                while (decodeThread == Thread.currentThread() && (buffer.isEmpty() || buffering && buffer.size() < frameFlowPattern)) {
                    try {
                        buffer.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (decodeThread != Thread.currentThread()) {
                    return;
                }
                buffering = false;
                frame = buffer.pollFirst();
            }
            VideoFrame videoFrame = new VideoFrame(frame.frmData, frame.getVideoWidth(), frame.getVideoHeight(),
                    frame.getTimeStamp(), frame.isIFrame());
            if (drawVideoFrame(videoFrame)) {
                decodeFailingSince = 0;
            } else if (decodeFailingSince == 0) {
                decodeFailingSince = SystemClock.uptimeMillis();
            }
        }
    }

    private void checkRates() {
        OnDataRateChangedListener listener = dataRateListener;
        int bytes = bytesInInterval;
        int frames = framesInInterval;
        bytesInInterval = 0;
        framesInInterval = 0;
        if (listener == null) {
            return;
        }
        listener.onDataRateChanged(bytes, frames);
        listener.onFrameRateCalculate(frames);
        long now = SystemClock.uptimeMillis();
        if (!paused && !noDataReported && now - lastFrameTime >= NO_DATA_MS) {
            noDataReported = true;
            listener.onLongTimeNoDataHappened();
        }
        long failingSince = decodeFailingSince;
        if (failingSince == 0) {
            decodeErrorReported = false;
        } else if (!decodeErrorReported && now - failingSince >= DECODE_ERROR_MS) {
            decodeErrorReported = true;
            listener.onLongTimeDecodeErrorHappened();
        }
    }

    @Override
    public void pause() {
        super.pause();
        synchronized (buffer) {
            paused = true;
            buffer.clear();
        }
    }

    @Override
    public void resume() {
        super.resume();
        synchronized (buffer) {
            paused = false;
            buffering = true;
        }
        lastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    public void clearView() {
        synchronized (buffer) {
            buffer.clear();
            buffering = true;
        }
        super.clearView();
    }

    /** Stops the player; init starts it again. */
    @Override
    public void release() {
        mainHandler.removeCallbacks(rateTick);
        synchronized (buffer) {
            decodeThread = null;
            buffer.clear();
            buffer.notifyAll();
        }
        super.release();
    }

    // ---- listeners

    public void setOnDataRateChangedListener(OnDataRateChangedListener listener) {
        dataRateListener = listener;
    }

    public void setOnMotionClickListener(OnMotionClickListener listener) {
        motionClickListener = listener;
    }

    public void setOnPizJumpListener(OnPizJumpListener listener) {
        pizJumpListener = listener;
    }

    // ---- layout and zoom

    /** Portrait layout at a fixed size, the picture whole. */
    public void layOutPortrait(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        applyZoom(1f, false);
        requestLayout();
    }

    /** Portrait layout at the size the parent gives, the picture whole. */
    public void layOutPortrait() {
        layOutPortrait(0, 0);
    }

    /** Full-screen layout, the picture whole. */
    public void layOutLandscape() {
        layOutPortrait(0, 0);
    }

    public void setSurfaceScale(float scale) {
        applyZoom(scale, false);
    }

    /** Whether a pinch zooms the picture. */
    public void setMotionMagnification(boolean enabled) {
        motionMagnification = enabled;
        if (!enabled) {
            applyZoom(1f, false);
        }
    }

    /**
     * Whether the picture was moved by the phone's motion sensor; this player does not follow the
     * sensor, so never.
     */
    public boolean getHasSensorScrolled() {
        return false;
    }

    private void applyZoom(float scale, boolean byFinger) {
        zoom = Math.max(1f, Math.min(MAX_ZOOM, scale));
        setZoom(zoom);
        if (byFinger && dataRateListener != null) {
            int width = getWidth();
            int height = getHeight();
            int x1 = Math.round(width * (1 - 1 / zoom) / 2);
            int y1 = Math.round(height * (1 - 1 / zoom) / 2);
            dataRateListener.onScreenScaleChanged(zoom);
            dataRateListener.onScreenWindowChanged(true, width, height, x1, y1, width - x1, height - y1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (motionMagnification) {
            pinch.onTouchEvent(event);
        }
        gestures.onTouchEvent(event);
        return true;
    }
}
