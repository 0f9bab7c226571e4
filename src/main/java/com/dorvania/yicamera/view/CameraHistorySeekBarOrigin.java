/*
 * Draws a horizontal time axis and lets the user drag it to pick a time: the middle of the view
 * marks currentTime, with labeled ticks every tickIntervalMillis, minor ticks between them and
 * recorded events drawn as stretched drawables. seekTo rebases the axis on the hour that contains
 * the time and computes dragOffset, the pixel x of that hour start, which every painter reads
 * during onDraw. Touch handling moves dragOffset live and commits the time on release. Pinch
 * gestures and an 800 ms hold step through three zoom levels, animated over 25 frames by a Handler
 * runnable that then rebuilds the scale through setMode. Progress, drag state and zoom changes go
 * out through two listener interfaces.
 */
package com.dorvania.yicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.util.DisplayUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.log.AntsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 拖拽选定进度条
 */
public class CameraHistorySeekBarOrigin extends View {
	private ProgressChangeListener progressListener;

	/**
	 * Time in epoch millis under the middle of the axis; moved when a drag is committed and
	 * replaced by seekTo.
	 */
	private long currentTime;
	/**
	 * Start of the hour containing currentTime (seekTo zeroes minutes, seconds and millis); time
	 * zero for every x position and label time.
	 */
	private long dayStartMillis;
	/**
	 * Time between labeled ticks; replaced by the chosen zoomLevels entry when a zoom animation
	 * ends.
	 */
	private long tickIntervalMillis = 30 * 60 * 1000;
	private int tickGroup = 5;//以5格为一个刻度值
	/**
	 * Set between onScaleBegin and onScaleEnd, and also cleared on ACTION_UP.
	 */
	public boolean isZooming = false;
	/**
	 * Scale and offset used only while a zoom animation runs, in place of pixelsPerSecond and
	 * dragOffset.
	 */
	private float zoomPixelsPerSecond;
	private int divisions = 4; // 当前显示的刻度组数
	private float scaledOffset;
	private ScaleStatsListener scaleStatsListener;
	private double scaleFactor;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int visibleSlots;
	private int pointerWidth;
	private int tickWidth;

	private int textColor;
	private float textSize = 30;

	private Drawable timeAxisBgDrawable;
	private Drawable hTimeAxisBgDrawable;
	private Drawable pointerDrawable;
	private Drawable timeAxisDrawable;

	private List<Event> events;
	private boolean hasEvents = false;
	private static int themeBlue = 1;
	private int bandTopMargin;
	private int eventBarMargin;
	private int style;
	private List<Pair<Integer, Integer>> eventRanges = new ArrayList<>();
	private boolean isAnimating = false;
	/**
	 * Labeled tick intervals of 5 min, 30 min and 4 h; index 1 matches the starting
	 * tickIntervalMillis.
	 */
	private int[] zoomLevels = new int[]{5 * 60 * 1000, 30 * 60 * 1000, 4 * 60 * 60 * 1000};
	/**
	 * Level the animation moves to; zoomIndex holds the level it starts from.
	 */
	private int targetZoomIndex = 1;
	private int zoomIndex = 1;
	private Handler handler = new Handler();
	private int animFrame;
	private long[] animOffsets = null;
	/**
	 * 0 uses the short display side and 4 label groups; 1 uses the long side, 7 groups and the
	 * other background drawable.
	 */
	private int mode = 0;
	private long pressStartMillis = 0L;
	private float lastX = 0;
	private ScaleGestureDetector scaleDetector;
	private int axisLength;
	private double msPerPixel;
	private float pixelsPerSecond;
	/**
	 * scrollOffset is the committed offset at the start of a drag; dragOffset is scrollOffset plus
	 * the current finger movement, and it is what gets drawn.
	 */
	private float scrollOffset;
	private float lastTouchX;
	private float dragOffset;
	private boolean isMoving;
	private int activePointerId;
	/**
	 * Latest time a drag may pick, set to the clock time at each ACTION_DOWN.
	 */
	private long maxTime;

	private boolean isDragging;
	/**
	 * Lets the 800 ms hold fire once, until resetTouchState rearms it.
	 */
	private boolean holdArmed = true;
	public CameraHistorySeekBarOrigin(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Converts dp to pixels with the display density, truncating; e.g. 1 dp at density 2.75 gives
	 * 2.
	 */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			scaleFactor = detector.getScaleFactor();
			// Only the latest per-event factor is kept, clamped to 0.1..10; updateZoomLevel reads
			// just whether it is below or above 1.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10));
			return true;
		}


		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			isZooming = true;
			AntsLog.d("CameraHistorySeekBarOrigin", "onScaleBegin...");
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			super.onScaleEnd(detector);
			AntsLog.d("CameraHistorySeekBarOrigin", "onScaleEnd...");
			updateZoomLevel();
			if (scaleStatsListener != null) {
				// Reports 1 for a shrinking pinch and 2 otherwise, even when the zoom level did
				// not change.
				if (scaleFactor < 1.0)
					scaleStatsListener.onScaleChanged(1);
				else
					scaleStatsListener.onScaleChanged(2);
			}
			isZooming = false;
		}
	}

	private void updateZoomLevel() {
		// No zoom while an animation runs or while no events are set.
		if (isAnimating || !hasEvents)
			return;

		AntsLog.d("factor", "" + scaleFactor);


		int old = targetZoomIndex;
		// The animation starts from the previous target, so the level of the last finished
		// animation becomes the new start.
		zoomIndex = old;


		// A factor below 1 moves to a longer interval (zoom out), a factor above 1 to a shorter
		// one, clamped to 0..2; exactly 1.0 changes nothing.
		if (scaleFactor < 1.0) {
			targetZoomIndex++;
			if (targetZoomIndex > zoomLevels.length - 1) {
				targetZoomIndex = zoomLevels.length - 1;
			}
		} else if (scaleFactor > 1.0) {
			targetZoomIndex--;
			if (targetZoomIndex < 0) {
				targetZoomIndex = 0;
			}
		}


		if (old != targetZoomIndex) {
			startZoomAnimation();
		}
	}

	private void drawEventSegment(Canvas canvas, Event ce) {
		long start = ce.startTime;
		long end = ce.endTime;
		// Maps a time to x as seconds since dayStartMillis, times the animated scale, plus
		// scaledOffset.
		int left = (int) (((start - dayStartMillis) * 1f / 1000) * zoomPixelsPerSecond + scaledOffset);
		int right = (int) (((end - dayStartMillis) * 1f / 1000) * zoomPixelsPerSecond + scaledOffset);

		// Spans lying wholly off either side are skipped.
		if (left < 0 && right < 0)
			return;
		if (left > getWidth() && right > getWidth())
			return;

		Rect rect = new Rect(left, 0, right, getHeight());
		timeAxisDrawable.setBounds(rect);
		timeAxisDrawable.draw(canvas);
	}

	private void drawBackground(Canvas canvas) {
		if (mode == 1) {
			hTimeAxisBgDrawable.setBounds(0, 0, getWidth(), getHeight());
			hTimeAxisBgDrawable.draw(canvas);
		} else {
			timeAxisBgDrawable.setBounds(0, 0, getWidth(), getHeight());
			timeAxisBgDrawable.draw(canvas);
		}
	}

	private void drawTimeLabels(Canvas canvas) {
		// Pixels between labeled ticks; 4 groups on a 1080 px view give 270.
		float interval = (float) getWidth() / divisions; // 参照刻度

		paint.setStyle(Style.FILL);
		paint.setTextSize(textSize);
		int fontHeight = getFontHeight();
		int baseLine = getBaseLine();

		float xPos = dragOffset;

		paint.setAntiAlias(true);
		// First label index to try is the offset converted to label steps, then one screen further
		// left, so the loop covers three screens; e.g. scrollOffset -540 with interval 270 gives 2
		// - 4 = -2.
		int left = (int) (-scrollOffset / interval);
		left -= divisions;

		int top = bandTopMargin;
		int bottom = getHeight() - bandTopMargin;

		for (int t = left; t <= left + divisions * 3; t++) {
			float xPosL = t * interval + xPos;
			float xPosR = xPosL + tickWidth;

			// Labels left of the view are skipped, and the loop stops at the first one past the
			// right edge, because x only grows with t.
			if (xPosL < 0) {
				continue;
			} else if (xPosR > getWidth()) {
				break;
			}

			RectF rf = new RectF(xPosL, top, xPosR, bottom);
			paint.setColor(0x19FFFFFF);
			canvas.drawRect(rf, paint);

			Calendar tc = new GregorianCalendar();
			// Label time is t steps from the hour start, so a negative t gives times before that
			// hour.
			tc.setTimeInMillis(dayStartMillis + t * tickIntervalMillis);

			int hour = tc.get(Calendar.HOUR_OF_DAY);
			int minute = tc.get(Calendar.MINUTE);

			String label = hour < 10 ? "0" + hour : hour + "";
			label += ":";
			label += minute < 10 ? "0" + minute : minute;

			int labelWidth = measureTextWidth(label);

			paint.setColor(textColor);
			// Text sits 10 px right of the tick line and 10 px above the bottom.
			canvas.drawText(TimeUtil.formatTimeText(label), xPosL + 10, baseLine - 10, paint);
		}
	}

	private void drawCenterPointer(Canvas canvas) {
		// The pointer spans the full height because getBaseLine returns getHeight().
		Rect pointerRect = new Rect(getWidth() / 2 - pointerWidth / 2, 0, getWidth() / 2 + pointerWidth / 2, getBaseLine());
		pointerDrawable.setBounds(pointerRect);
		pointerDrawable.draw(canvas);
	}

	private void drawEventRange(Canvas canvas, Event ce) {
		long ceStart = ce.startTime;
		long ceEnd = ce.endTime;
		// Same mapping as drawEventSegment but with the resting scale and the live dragOffset, so
		// spans follow the finger during a drag.
		int ceLeft = (int) (((ceStart - dayStartMillis) * 1f / 1000) * pixelsPerSecond + dragOffset);
		int ceRight = (int) (((ceEnd - dayStartMillis) * 1f / 1000) * pixelsPerSecond + dragOffset);

		if (ceLeft < 0 && ceRight < 0)
			return;
		if (ceLeft > getWidth() && ceRight > getWidth())
			return;

		int top = 0;
		int bottom = getHeight();
		Rect rect = new Rect(ceLeft, top, ceRight, bottom);
		// Pixel ranges of visible spans go into eventRanges, which drawEvents clears before each
		// pass.
		eventRanges.add(new Pair<Integer, Integer>(ceLeft, ceRight));
		timeAxisDrawable.setBounds(rect);
		timeAxisDrawable.draw(canvas);
	}

	private void drawEvents(Canvas canvas) {
		if (events == null)
			return;

		eventRanges.clear();
		for (Event ce : events) {
			// During a zoom animation spans use the animated scale and are not recorded.
			if (isAnimating) {
				drawEventSegment(canvas, ce);
				continue;
			}
			drawEventRange(canvas, ce);
		}
	}

	private void drawMinorTicks(Canvas canvas) {
		int width = getWidth();
		// Minor ticks split the width into visibleSlots, e.g. 20 slots of 54 px at width 1080 with
		// 4 groups.
		float interval = (float) width / visibleSlots;

		final float xPos = dragOffset;

		int spaceLineColor = 0x19FFFFFF;

		int left = (int) (-scrollOffset / interval);
		left -= visibleSlots;
		for (int t = left; t <= left + visibleSlots * 3; t++) {
			// Every fifth slot falls on a labeled tick, which drawTimeLabels draws instead; Java's
			// % also yields 0 for negative multiples.
			if (t % 5 == 0) {
				continue;
			}
			float xPosL = xPos + t * interval;
			float xPosR = xPosL + tickWidth;
			// Minor ticks are inset by eventBarMargin, labeled ticks by bandTopMargin.
			float top = eventBarMargin;
			float bottom = getHeight() - eventBarMargin;
			if (xPosL < 0) {
				continue;
			} else if (xPosR > getWidth()) {
				break;
			}

			RectF rf = new RectF(xPosL, top, xPosR, bottom);
			paint.setStyle(Style.FILL);
			paint.setColor(spaceLineColor);
			paint.setAntiAlias(true);
			canvas.drawRect(rf, paint);
		}
	}

	// 按递减步长把总偏移分到各帧，返回累计值，最后一帧为总偏移
	private long[] computeAnimOffsets(float step, int totalFrames,
	                                  long totalOffset) {
		// Sums the frame weights totalFrames - step*i; with 25 frames and step 1 these run from 25
		// down to 1 and total 325.
		float sum = 0;
		for (int i = 0; i < totalFrames; i++) {
			sum += (totalFrames - step * i);
		}

		// Offset per unit of weight; zooming from 30 to 5 min gives -1,500,000 / 325 ≈ -4615 ms,
		// so frame 0 moves about -115,385 ms.
		double avg = totalOffset / sum;

		long[] results = new long[totalFrames];
		for (int i = 0; i < totalFrames - 1; i++) {
			if (i < totalFrames - 1) {
				results[i] = (long) ((totalFrames - step * i) * avg);
				if (i > 0) {
					results[i] += results[i - 1];
				}
			}
		}
		// The last frame is set to the exact total, so truncating each frame to long never leaves
		// the animation short of its target.
		results[totalFrames - 1] = totalOffset;
		return results;
	}

	private int measureTextWidth(String text) {
		return (int) paint.measureText(text);
	}

	private void initResources() {
		// Tick lines are 1 dp wide.
		tickWidth = dpToPx(getContext(), 1);

		ViewConfiguration.get(getContext()).getScaledTouchSlop();

		pointerDrawable = getResources().getDrawable(R.drawable.camera_pointer);
		pointerWidth = pointerDrawable.getMinimumWidth();
		// style 1 (themeBlue) selects the blue background and span drawables; the constructor
		// reads style before calling this.
		timeAxisBgDrawable = getResources().getDrawable(style == themeBlue ? R.drawable.time_axis_bg_blue : R.drawable.time_axis_bg);
		hTimeAxisBgDrawable = getResources().getDrawable(R.drawable.h_time_axis_bg);
		timeAxisDrawable = getResources().getDrawable(style == themeBlue ? R.drawable.camera_time_axis_blue : R.drawable.camera_time_axis_new);

		textColor = 0x80FFFFFF;
		int deleteFileRectColor = Color.argb(0x7F, 209, 52, 81);

		// Builds the first scale; currentTime is still 0 here, so the axis sits at epoch time
		// until seekTo or setProgress is called.
		setMode(0);

		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
	}

	private final void handlePointerUp(MotionEvent event) {
		// Index of the pointer that went up, taken from the action bits.
		int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = event.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastTouchX = event.getX(newPointerIndex);
			activePointerId = event.getPointerId(newPointerIndex);
		}
	}

	private void onDragStart() {
		isDragging = true;
		if (progressListener != null) {
			progressListener.onDragStateChanged(true);
		}
	}

	private void onDragEnd() {
		isDragging = false;
		if (progressListener != null) {
			progressListener.onDragStateChanged(false);
		}
	}

	private void scrollByDelta(float deltaX) {
		// Commits the drag: the drawn offset becomes the new base, and the time moves opposite to
		// the finger; e.g. 54 px right at about 6667 ms per pixel moves currentTime back 6
		// minutes. dayStartMillis is kept, so the axis stays where the finger left it.
		scrollOffset = dragOffset;
		currentTime = (long) (currentTime - deltaX * msPerPixel);
	}

	private void resetTouchState() {
		lastX = 0;
		pressStartMillis = 0;
		holdArmed = true;
	}

	private void forceZoomUpdate() {
		// A factor above 1 makes updateZoomLevel step one level toward a shorter interval.
		scaleFactor = 2.0;
		updateZoomLevel();
	}

	private void configureScale(int fromMode, int group) {
		this.divisions = group;

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Sides are swapped so width is the short side in either orientation.
		if (width > height) {
			int i = width;
			width = height;
			height = i;
		}

		// Mode 0 uses the short side and mode 1 the long side; any other value keeps the previous
		// axisLength.
		if (fromMode == 0) {
			axisLength = width;
		} else if (fromMode == 1) {
			axisLength = height;
		}

		// Five minor slots per labeled group: 20 in mode 0, 35 in mode 1.
		visibleSlots = tickGroup * divisions;

		// Example: 30 min ticks, 4 groups and axisLength 1080 give 7,200,000 / 1080 ≈ 6667 ms per
		// pixel and 1080 / 7200 = 0.15 px per second.
		msPerPixel = (tickIntervalMillis * 1d * divisions) / axisLength; // 每像素对应的毫秒数
		pixelsPerSecond = (float) ((axisLength * 1d) / ((divisions * tickIntervalMillis) / 1000));
		// Rebuilds dragOffset and dayStartMillis from the new scale.
		seekTo(currentTime, false);
	}

	private void startZoomAnimation() {
		isAnimating = true;
		int totalFrames = 25;
		float step = 1;
		animFrame = 0;

		// Total change in the labeled interval, spread over 25 frames by computeAnimOffsets.
		long totalOffset = zoomLevels[targetZoomIndex]
				- zoomLevels[zoomIndex];
		animOffsets = computeAnimOffsets(step, totalFrames, totalOffset);
		final float interval = zoomLevels[zoomIndex] + animOffsets[animFrame];

		zoomPixelsPerSecond = (float) ((axisLength * 1d) / ((divisions * interval) / 1000));
		// Same centering formula as seekTo, using the interval of the current frame.
		final int sd = (int) ((divisions * interval) / 2 - (currentTime - dayStartMillis));
		scaledOffset = (sd / 1000) * zoomPixelsPerSecond;
		invalidate();

		// Later frames run on the Handler 20 ms apart, so the zoom takes about half a second.
		handler.postDelayed(animationRunnable, 20);
	}

	private Runnable animationRunnable = new Runnable() {
		@Override
		public void run() {
			// The first run repeats frame 0; each run then advances one frame.
			float interval = zoomLevels[zoomIndex] + animOffsets[animFrame];

			zoomPixelsPerSecond = (float) ((axisLength * 1d) / ((divisions * interval) / 1000));
			int sd = (int) ((divisions * interval) / 2 - (currentTime - dayStartMillis));
			scaledOffset = (sd / 1000) * zoomPixelsPerSecond;
			invalidate();

			animFrame++;

			if (animFrame < 25) {
				handler.postDelayed(animationRunnable, 20);
			} else {
				// After the last frame the new interval is applied, setMode recomputes the scale
				// and offset through seekTo, and resetTouchState rearms the hold zoom.
				isAnimating = false;
				tickIntervalMillis = zoomLevels[targetZoomIndex];
				setMode(mode);
				resetTouchState();
			}
		}
	};

	private int getBaseLine() {
		return getHeight();
	}

	private int getFontHeight() {
		Paint measurePaint = new Paint();
		measurePaint.setTextSize(textSize);
		FontMetrics fm = measurePaint.getFontMetrics();
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	private void disallowParentIntercept() {
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the gesture while the axis is dragged.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void checkLongPress(float x) {
		// The first sample starts the hold timer.
		if (pressStartMillis == 0) {
			pressStartMillis = System.currentTimeMillis();
			lastX = x;
		} else if (Math.abs(lastX - x) > 10) {
			pressStartMillis = 0;
		} else if (System.currentTimeMillis() - pressStartMillis >= 800) {
			// After 800 ms in place, commits the drag so far, zooms in one level and reports 3,
			// once per arming.
			if (holdArmed) {
				float dx = x - lastTouchX;
				scrollByDelta(dx);
				forceZoomUpdate();
				lastTouchX = x;
				holdArmed = false;
				scaleStatsListener.onScaleChanged(3);
				// Lets ACTION_UP commit the drag even while isZooming is set.
				isMoving = true;
			}
		}
		lastX = x;
	}

	public void seekTo(long dateTime, boolean immediate) {
		Calendar tc = new GregorianCalendar();
		tc.setTimeInMillis(dateTime);
		// Truncates to the start of the hour; e.g. 10:20:15 gives 10:00:00.
		tc.set(Calendar.MINUTE, 0);
		tc.set(Calendar.SECOND, 0);
		tc.set(Calendar.MILLISECOND, 0);

		this.currentTime = dateTime;
		this.dayStartMillis = tc.getTimeInMillis();

		// Puts currentTime half the visible span from the left: at 10:20 with 2 h visible, td =
		// 3,600,000 - 1,200,000 = 2,400,000 ms, so at 0.15 px/s the hour start lands at 360 px and
		// 10:20 at 540, the middle of 1080; td / 1000 drops the millis.
		int td = (int) ((tickIntervalMillis * divisions) / 2 - (currentTime - dayStartMillis));
		dragOffset = (td / 1000) * pixelsPerSecond;
		scrollOffset = dragOffset;

		// The listener hears of the change only when immediate is true, with changedFromTouch
		// false.
		if (immediate && progressListener != null) {
			progressListener.onProgressChanged(dateTime, false);
		}

		invalidate();
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public long getProgress() {
		return currentTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBackground(canvas);
		// Ticks and labels are hidden during a zoom animation, while spans and the pointer are
		// still drawn.
		if (!isAnimating) {
			drawMinorTicks(canvas);
			drawTimeLabels(canvas);
		}
		drawEvents(canvas);
		drawCenterPointer(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			progressListener.onTouchDisabled();
			return true;
		}
		// The scale detector sees every event first, so isZooming is up to date for the cases
		// below.
		scaleDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if(isZooming)
					return true;
				resetTouchState();
				// The last pointer becomes the active one.
				int lastPointerIndex = event.getPointerCount() - 1;
				activePointerId = event.getPointerId(lastPointerIndex);
				int pointerIndex = event.findPointerIndex(activePointerId);
				lastTouchX = event.getX(pointerIndex);
				// Dragging may not pick a time later than this moment.
				maxTime = new Date().getTime();
				onDragStart();
				disallowParentIntercept();
				break;
			case MotionEvent.ACTION_MOVE:
				if (isZooming)
					return true;

				if (isDragging && !isAnimating) {
					try {
						float eventX = event.getX(event.findPointerIndex(activePointerId));
						float dx = eventX - lastTouchX;

						// Sub-pixel moves are ignored.
						if (Math.abs(dx) < 1)
							return true;

						// dx is measured from the touch-down point, so dragOffset is rebuilt from
						// scrollOffset rather than added up.
						dragOffset = scrollOffset + dx;
						invalidate();
						onDragStart();
						disallowParentIntercept();
						if (progressListener != null) {
							long newTime = currentTime - (long) (dx * msPerPixel);
							// Times past maxTime are drawn but not reported.
							if (newTime <= maxTime)
								progressListener.onProgressChanged(newTime, true);
						}
						checkLongPress(eventX);
					} catch (Exception ignore) {
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				AntsLog.d("CameraHistorySeekBarOrigin", "onTouchEvent UP, mIsViewDraging:" + isDragging + ", mZooming:" + isZooming + ", isMoving:" + isMoving);
				if (isDragging) {
					// A hold zoom sets isMoving, which lets the release commit even if a pinch was
					// flagged.
					if (!isZooming || isMoving) {
						float eventX = event.getX(event.findPointerIndex(activePointerId));
						float dx = eventX - lastTouchX;
						final long newTime = currentTime - (long) (dx * msPerPixel);
						// Releasing past maxTime snaps to it through setProgress, which rebases
						// the axis and reports the time; otherwise the drag is committed.
						if (newTime > maxTime) {
							setProgress(maxTime);
						} else {
							scrollByDelta(dx);
						}

						if (progressListener != null) {
							progressListener.onProgressScrolled(getProgress());
						}
					}
					onDragEnd();
				}
				isMoving = false;
				invalidate();
				isZooming = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// Commits the movement so far before switching to the new finger, so the drag
				// continues from that finger without a jump.
				scrollByDelta(dragOffset - scrollOffset);
				int newPointerIndex = event.getPointerCount() - 1;
				lastTouchX = event.getX(newPointerIndex);
				activePointerId = event.getPointerId(newPointerIndex);
				invalidate();
				break;
			}
			case MotionEvent.ACTION_POINTER_UP: {
				handlePointerUp(event);
				invalidate();
				break;
			}
		}

		return true;
	}

	public void setEvents(List<Event> events) {
		// The list is copied; a null or empty list clears events and, through hasEvents, blocks
		// zooming.
		if (events != null && events.size() > 0) {
			this.events = new ArrayList<Event>(events);
			this.hasEvents = true;
		} else {
			this.events = null;
			this.hasEvents = false;
		}
		invalidate();
	}

	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 0) {
			configureScale(mode, 4);
		} else if (mode == 1) {
			configureScale(mode, 7);
		}
	}

	public void setOnProgressChangeListener(ProgressChangeListener listener) {
		this.progressListener = listener;
	}

	/**
	 * Ignored while a zoom animation runs.
	 */
	public void setProgress(long dateTimeMillis) {
		if (!isAnimating) {
			seekTo(dateTimeMillis, true);
		}
	}

	public void setScaleStatsListener(ScaleStatsListener listener) {
		this.scaleStatsListener = listener;
	}

	/**
	 * onProgressChanged fires during drags (true) and from setProgress (false); onProgressScrolled
	 * fires once on release; onDragStateChanged fires on touch down, on each accepted move and on
	 * release; onTouchDisabled fires on any touch while the view is disabled.
	 */
	public interface ProgressChangeListener {
		void onProgressChanged(long dateTimeMillis, boolean changedFromTouch);

		void onProgressScrolled(long dateTimeMillis);

		void onDragStateChanged(boolean dragged);

		void onTouchDisabled();
	}

	/**
	 * Clears the internal copy; hasEvents keeps its value.
	 */
	public void clearEvents() {
		if (events != null) {
			events.clear();
		}
		invalidate();
	}

	/**
	 * One recorded span, with start and end in epoch millis, placed on the axis the same way as
	 * currentTime.
	 */
	public static class Event implements Serializable {
		public long startTime;
		public long endTime;
	}

	/**
	 * Codes: 1 after a shrinking pinch, 2 after any other pinch, 3 after an 800 ms hold.
	 */
	public interface ScaleStatsListener {
		void onScaleChanged(int mode);
	}

	public CameraHistorySeekBarOrigin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read before initResources, which picks drawables by style; the margins
		// default to 15 dp and 23 dp.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraHistorySeekBar);
		style = a.getInt(R.styleable.CameraHistorySeekBar_axisStyle, 0);
		bandTopMargin = a.getDimensionPixelSize(R.styleable.CameraHistorySeekBar_bandTopMargin, DisplayUtil.dpToPx(15));
		eventBarMargin = a.getDimensionPixelSize(R.styleable.CameraHistorySeekBar_eventBarMargin, DisplayUtil.dpToPx(23));
		a.recycle();
		initResources();
	}
}
