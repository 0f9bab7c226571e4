/*
 * Draws a one-day line chart with an invisible drag bar that moves a cursor along it. The
 * constructor reads dimension resources, builds the paints, and adds a transparent SeekBar under
 * the chart. setData turns each value into a pixel point: x is evenly spaced, and y comes from the
 * piecewise scale in getTemperaturePonitY. onSizeChanged swaps the default width for the real one
 * and rebuilds those points. Moving the SeekBar stores its progress, turns it into a cursor x with
 * getCursorIndex, and asks for a redraw. onDraw paints the guide lines, labels, dots and curve,
 * then the cursor pieces, but only when data is present; it keeps the canvas in mCanvas because
 * the cursor helpers take no canvas argument.
 */
package com.syvolin.babycam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.syvolin.babycam.R;

import java.util.ArrayList;
import java.util.List;

/****
 * 报告
 */
public class MotionLogView extends RelativeLayout {

    /**
     * Starts at 1080 in initDimension and becomes the measured width in onSizeChanged; every
     * horizontal position in the view is computed from it.
     */
    private int mWidth; //canvas width

    /**
     * Set at the start of each onDraw so that methods without a canvas parameter draw on the
     * current frame; it is only meaningful while onDraw runs.
     */
    private Canvas mCanvas;
    /**
     * canvas 的 savepoint
     */
    private int canvasStatus;

    /**
     * The bar is fully transparent, so the user drags it while seeing only the knob and cursor
     * this view paints.
     */
    private SeekBar seekBar;

    /**
     * Holds a pixel x coordinate, not a list index; it is recomputed whenever the progress or the
     * width changes.
     */
    private int cursorIndex;// the index of cursor line
    private boolean showCursorIndex;

    /**
     * dimension(尺寸)
     */
    private int height_1dp;
    private int height_2dp;
    private int height_12dp;
    private int height_19dp;
    private int height_20dp;
    private int height_30dp;
    private int height_38dp;
    private int height_100dp;
    private int height_158dp;
    private int height_300dp;
    private int margin_5dp;
    private int margin_10dp;
    private int margin_20dp;
    private int margin_170dp;
    private int margin_189dp;
    /**
     * Text sizes are read as whole pixels and kept as float for Paint.setTextSize.
     */
    private float font_10sp;
    private float font_16sp;

    /**
     * 绘图
     */
    private Paint titlePaint;
    private Paint temperaturePaint;
    private Paint currentTemperaturePaint;
    private Paint currentTimePaint;
    private Paint slideCirclePointPaint;
    private Paint cursorLinePaint;
    private Paint cursorPointPaint;
    private Paint shadowLayer1Paint;
    private Paint shadowLayer2Paint;

    private Paint textYPaint;
    private Paint textXPaint;
    private Paint lineYPaint;
    private Paint circlePointPaint;
    private Paint chartLinePaint;
    private Path chartLinePath;
    /**
     * Number of dots drawn by drawCirPoint; it must be at least 2 because drawCirPoint divides by
     * CIRCLE_POINT_NUM - 1.
     */
    private int CIRCLE_POINT_NUM = 13;
    /**
     * Divisor for point spacing in setData; the number of points is still capped at 144 whatever
     * this holds.
     */
    private int HUMIDITY_DATA_NUM = 144;// 数据总量
    /**
     * Used both as the bar maximum and as the divisor in getCursorIndex, so progress 0..144 spans
     * the same x range as the data points.
     */
    private int SEEKBAR_MAX = 144;// seekbar 最大进度
    /**
     * Copy of the bar progress, used for the cursor x and also as an index into temperatureData in
     * drawCursorPoint.
     */
    private int mProgress;// 当前进度数

    /**
     * These three strings are read by drawTemperature, drawCurrentTemperature and drawCurrentTime.
     */
    private String temperature = "7~16 \u2103";
    private String currentTemperature = "12 \u2103";
    private String currentTime = "10:20 AM";
    /**
     * Pixel points rebuilt by setData, at most 144, read by drawChartLine.
     */
    private List<PointF> mShowPoints = new ArrayList<>();// 显示温度点的集合
    /**
     * Holds the list passed to setData by reference; drawCursorPoint reads values from it
     * directly.
     */
    private List<Integer> temperatureData;// 温度数据
    /**
     * Labels from top to bottom, drawn by drawTextY next to the first four guide lines of
     * drawLineY.
     */
    private String[] textY = {"30", "20", "10", "0"};
    /**
     * The width of textX[0] sets the horizontal inset for the cursor, the dots, the data points
     * and all five labels.
     */
    private String[] textX = {"00:00AM", "06:00AM", "12:00PM", "18:00PM", "12:00AM"};


    public MotionLogView(Context context) {
        this(context, null);
    }

    public MotionLogView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setWillNotDraw(false);
    }

    /**
     * All constructors end here, so setup runs exactly once per instance.
     */
    public MotionLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A RelativeLayout, like other ViewGroups, skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // Order matters: initPaint uses the sizes loaded here, getCursorIndex measures text with
        // textXPaint, and addSeekBar uses height_12dp and height_300dp.
        initDimension();
        initPaint();
        // mWidth is still 1080 and mProgress is 0 here, so the cursor starts at the left inset.
        cursorIndex = getCursorIndex();
        addSeekBar(context);
    }

    /**
     * 添加seekbar 拖动手柄
     *
     * @param context context
     */
    private void addSeekBar(Context context) {
        seekBar = new SeekBar(context.getApplicationContext());
        // Twice height_12dp matches the knob diameter in drawSlideCirclePoint. The top margin
        // makes the bar's vertical middle, height_300dp + height_2dp + height_12dp, line up with
        // the knob's center.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height_12dp * 2);
        params.topMargin = height_300dp + height_2dp;
        seekBar.setLayoutParams(params);
        seekBar.setMax(SEEKBAR_MAX);
        seekBar.setProgress(mProgress);
        // At alpha 0 the bar is invisible but still takes touches.
        seekBar.setAlpha(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored first because getCursorIndex reads mProgress. postInvalidate
                // then schedules a redraw that picks up the new cursorIndex.
                mProgress = progress;
                cursorIndex = getCursorIndex();
                postInvalidate();
            }

        });
        addView(seekBar);
    }


    /**
     * 返回游标所在的 x 坐标
     *
     * @return
     */
    private int getCursorIndex() {
        // The inset is margin_10dp plus half the first label width, the same inset setData uses.
        // Example: mWidth 1080, inset 60, progress 72 gives 60 + 960 * 72 / 144 = 540. Multiplying
        // before dividing keeps integer precision.
        int xIndexWidth = getTextWidth(textXPaint, textX[0]) / 2;
        int startIndex = margin_10dp + xIndexWidth;
        return startIndex + (mWidth - startIndex * 2) * mProgress / SEEKBAR_MAX;
    }

    /**
     * 返回与y轴相对应的y点
     *
     * @param temperature temperature
     * @return 返回当前的y点
     */
    private int getTemperaturePonitY(int temperature) {

        // Maps a value to a y pixel in bands. From 50 down to 30 it moves height_20dp over 20
        // units, and each 10-unit band from 30 down to 0 moves height_38dp. Band edges add
        // height_1dp for the line thickness. The per-unit steps use integer division; for example
        // height_38dp = 114 px gives y5 = 11.
        int y1 = 0;
        int y2 = height_1dp;// 水平线 高度
        int y3 = height_20dp / 20;// y线 1度 1dp
        int y4 = height_20dp;// 50~30y轴高度
        int y5 = height_38dp / 10;// y线 1度 3.8dp
        int y6 = height_38dp;// 每10度y轴高度
        int y7 = height_100dp;
        // Values of 50 or more stay at the top, height_100dp. The final else catches -20 and below
        // and places them at height_100dp + height_158dp. Exact values 30, 20, 10 and 0 have their
        // own branches.
        if (temperature >= 50) {// 50度以上y点坐标
            y7 = y7 + y1;
        } else if (temperature < 50 && temperature > 30) {// 50~30y点坐标
            y7 = y7 + y4 - (temperature - 30) * y3;
        } else if (temperature == 30) {// 30y点坐标
            y7 = y7 + y4 + y2;
        } else if (temperature < 30 && temperature > 20) {// 30~20y点坐标
            // Example with height_100dp 300, height_20dp 60, height_1dp 3, height_38dp 114 (so y5
            // = 11): value 25 gives 300 + 60 + 3 + (114 - 55) = 422, which falls between the 30
            // line at 360 and the 20 line at 477.
            y7 = y7 + y4 + y2 + (y6 - (temperature - 20) * y5);
        } else if (temperature == 20) {// 20y坐标
            y7 = y7 + y4 + y2 * 2 + y6;
        } else if (temperature < 20 && temperature > 10) {// 20~10y点坐标
            y7 = y7 + y4 + y2 * 2 + y6 * 2 - (temperature - 10) * y5;
        } else if (temperature == 10) {// 10y坐标
            y7 = y7 + y4 + y2 * 3 + y6 * 2;
        } else if (temperature < 10 && temperature > 0) {// 10~0y点坐标
            y7 = y7 + y4 + y2 * 3 + y6 * 3 - temperature * y5;
        } else if (temperature == 0) {// 0y坐标
            y7 = y7 + y4 + y2 * 4 + y6 * 3;
        } else if (temperature < 0 && temperature > -20) {//  0~-20y点坐标
            // Here -temperature is positive, so lower values move further down by height_20dp / 20
            // per unit.
            y7 = y7 + y4 + y2 * 4 + y6 * 3 + (y1 - temperature) * y3;
        } else {// -20以下y点坐标
            y7 = y7 + height_158dp;
        }
        return y7;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        // Background pieces are drawn first so that the curve and the cursor paint over them.
        drawLineY(canvas);// 温度轴水平线
        drawTextY(canvas);// 温度轴文字
        drawTextX(canvas);// x轴时间
        drawCirPoint(canvas);// 小圆点
        // 画温度点的折线
        if (temperatureData != null && temperatureData.size() > 0) {
            drawChartLine(canvas);// 折线
        }
        // 画动态的温度点
        canvasStatus = canvas.save();
        // drawCursorPoint reads temperatureData, so the cursor pieces are drawn only when data
        // exists.
        if (temperatureData != null && temperatureData.size() > 0) {
            canvasTemperature();
        }
    }

    /**
     * 绘制阴影与游标
     */
    private void canvasTemperature() {
        mCanvas.restoreToCount(canvasStatus);
        // The shadow layers go first so that the dashed line, the knob and the filled dot stay
        // visible on top of them.
        drawLineShadowLayer();// 温度阴影
        drawCursorLine();// 游标虚线
        drawSlideCirclePoint();// 游标小圆点
        drawCursorPoint();// 游标实心圆
    }

    /**
     * 处理游标
     */
    private void drawCursorPoint() {
        // The dot uses the cursor x but the value at index mProgress. It sits on a curve point
        // only when HUMIDITY_DATA_NUM equals SEEKBAR_MAX, because only then do the data spacing
        // and the cursor step match, up to integer rounding.
        int x = cursorIndex;
        // mProgress can run from 0 up to SEEKBAR_MAX inclusive, so the index is kept within
        // temperatureData.
        int temperaturePonitY = getTemperaturePonitY(temperatureData.get(Math.min(mProgress, temperatureData.size() - 1)));
        // 游标实心大点
        mCanvas.drawCircle(x, temperaturePonitY, height_2dp * 2, cursorPointPaint);
    }

    /**
     * 游标小圆点
     */
    private void drawSlideCirclePoint() {
        int xPoint = cursorIndex;
        // The center lies at the seek bar's top margin plus half its height, so the knob tracks
        // the invisible thumb.
        int yPoint = height_300dp + height_2dp + height_12dp;
        mCanvas.drawCircle(xPoint, yPoint, height_12dp, slideCirclePointPaint);
    }

    /**
     * 游标虚线
     */
    private void drawCursorLine() {
        int x = cursorIndex;
        int y1 = height_100dp;
        // The line runs from the chart top, height_100dp, down to the knob center, which joins the
        // cursor to the knob.
        int y2 = height_300dp + height_2dp + height_12dp;//加上圆点和阴影的高度
        mCanvas.drawLine(x, y1, x, y2, cursorLinePaint);
    }

    /**
     * 显示当前时间
     */
    private void drawCurrentTime() {
        String time = currentTime;
        int width = getTextWidth(currentTimePaint, time);
        // Horizontally centered; the baseline stacks the current time height, the range text
        // height and two margins.
        int x = (mWidth - width) / 2;
        int y = getTextHeight(currentTimePaint, time) + getTextHeight(temperaturePaint, temperature) + margin_20dp * 2;
        mCanvas.drawText(time, x, y, currentTimePaint);
    }

    /**
     * 显示当前温度
     */
    private void drawCurrentTemperature() {
        String temperature = currentTemperature;
        int width = getTextWidth(currentTemperaturePaint, temperature);
        int x = (mWidth - width) / 2;
        // Sits below the time line, adding its own height and an extra margin_10dp.
        int y = getTextHeight(currentTimePaint, temperature) + getTextHeight(temperaturePaint, this.temperature)
                + getTextHeight(currentTemperaturePaint, currentTemperature) + margin_20dp * 2 + margin_10dp;
        mCanvas.drawText(temperature, x, y, currentTemperaturePaint);
    }

    /**
     * 用于 seekbar 移动时 进行布尔重叠处理
     */
    private void drawLineShadowLayer() {
        // Draws two layers. The first fills white below height_300dp, with a smooth bump rising to
        // y_top around the cursor. The second is a rectangle from y_top to the bottom, cut to that
        // bump and filled with the gradient of shadowLayer1Paint. Below KITKAT, Path.op is
        // unavailable and the whole rectangle gets the gradient.
        int y_top = height_100dp + margin_189dp + height_2dp * 2;// 阴影最高点
        int y_bottom1 = height_300dp + height_30dp;// 图表底部y轴高度
        int y_bottom2 = height_300dp + height_30dp;// 阴影底部高度
        // 颜色第一层
        Path shadowLayer = new Path();
        shadowLayer.moveTo(0, height_300dp);
        // The bump spans height_12dp * 2 on each side of the cursor. Example: cursor 540 and
        // height_12dp 36 give 468 to 612.
        shadowLayer.lineTo(cursorIndex - height_12dp * 2, height_300dp);
        List<PointF> listPoints = new ArrayList<>();
        listPoints.add(new PointF(cursorIndex - height_12dp * 2, height_300dp));
        listPoints.add(new PointF(cursorIndex, y_top));
        listPoints.add(new PointF(cursorIndex + height_12dp * 2, height_300dp));
        for (int j = 0; j < listPoints.size() - 1; j++) {
            PointF startPoint = listPoints.get(j);
            PointF endPoints = listPoints.get(j + 1);
            // Both control points sit at the segment's middle x, one at the start y and one at the
            // end y, so each end has a flat tangent. The bump therefore meets the flat edge and
            // peaks without corners.
            float wt = (startPoint.x + endPoints.x) / 2;
            PointF p3 = new PointF();
            PointF p4 = new PointF();
            p3.y = startPoint.y;
            p3.x = wt;
            p4.y = endPoints.y;
            p4.x = wt;
            shadowLayer.cubicTo(p3.x, p3.y, p4.x, p4.y, endPoints.x, endPoints.y);
        }
        shadowLayer.lineTo(mWidth, height_300dp);
        shadowLayer.lineTo(mWidth, y_bottom2);
        shadowLayer.lineTo(0, y_bottom2);
        shadowLayer.close();
        mCanvas.drawPath(shadowLayer, shadowLayer2Paint);
        // 颜色第二层
        Path chartLineShadow = new Path();
        chartLineShadow.moveTo(0, y_top);
        chartLineShadow.lineTo(mWidth, y_top);
        chartLineShadow.lineTo(mWidth, y_bottom1);
        chartLineShadow.lineTo(0, y_bottom1);
        chartLineShadow.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Keeps only the part of the rectangle inside the bumped white shape, limiting the
            // gradient to the region at and below the bump.
            chartLineShadow.op(shadowLayer, Path.Op.INTERSECT);
        }
        mCanvas.drawPath(chartLineShadow, shadowLayer1Paint);
    }

    /**
     * y轴的线
     *
     * @param canvas canvas
     */
    private void drawLineY(Canvas canvas) {
        // 虚线锯齿
        DashPathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 0);
        // Draws 10 px dashes with 10 px gaps, and the effect is set again on every draw.
        lineYPaint.setPathEffect(effects);
        int startY1 = height_100dp + height_20dp;// 30度 临界点坐标y
        canvas.drawLine(0, startY1, mWidth, startY1, lineYPaint);// 30度的线

        // Each next line adds height_1dp plus one band height, the same steps getTemperaturePonitY
        // uses, so the lines mark band edges.
        int startY2 = startY1 + height_1dp + height_38dp;// 20度 临界点坐标
        canvas.drawLine(0, startY2, mWidth, startY2, lineYPaint);// 20度的线

        int startY3 = startY2 + height_1dp + height_38dp;// 10 临界点坐标
        canvas.drawLine(0, startY3, mWidth, startY3, lineYPaint);// 10度的线

        int startY4 = startY3 + height_1dp + height_38dp;// 0 临界点坐标
        canvas.drawLine(0, startY4, mWidth, startY4, lineYPaint);// 0度的线

        // The last band uses height_19dp.
        int startY5 = startY4 + height_1dp + height_19dp;// -20 临界点坐标
        canvas.drawLine(0, startY5, mWidth, startY5, lineYPaint);// -20度的线
    }

    /**
     * x轴上的小圆点
     *
     * @param canvas canvas
     */
    private void drawCirPoint(Canvas canvas) {
        // Example: mWidth 1080, margin_10dp 30, text width 60, height_2dp 6 gives left 54, span
        // 972, total diameters 156, gap (972 - 156) / 12 = 68, and step 80. The dot centers then
        // run from 60 to 1020, matching the data inset at both ends.
        int textWidth = getTextWidth(textXPaint, textX[0]);
        int left = margin_10dp + textWidth / 2 - height_2dp;
        int right = mWidth - left * 2;
        int totalRadius = height_2dp * 2 * CIRCLE_POINT_NUM;
        int diffWidth = (right - totalRadius) / (CIRCLE_POINT_NUM - 1);
        int translate = diffWidth + height_2dp * 2;
        // The dots sit height_2dp above y_top, the peak of the cursor bump.
        int top = height_100dp + margin_189dp + height_2dp;
        for (int i = 0; i < CIRCLE_POINT_NUM; i++) {
            int x = left + height_2dp + translate * i;
            canvas.drawCircle(x, top, height_2dp, circlePointPaint);
        }
    }

    /**
     * 直角坐标折线
     *
     * @param canvas canvas
     */
    private void drawChartLine(Canvas canvas) {
        // The path grows one cubic segment per data pair and is stroked inside the loop. With a
        // single point the loop does not run and nothing is drawn.
        PointF firstPoint = new PointF();
        PointF endPoint = new PointF();
        chartLinePath = new Path();
        chartLinePath.moveTo(mShowPoints.get(0).x, mShowPoints.get(0).y);
        for (int i = 0; i < mShowPoints.size() - 1; i++) {
            firstPoint = mShowPoints.get(i);
            endPoint = mShowPoints.get(i + 1);
            // Mid-x control points at the two endpoint heights give the curve a horizontal tangent
            // at every data point.
            float wt = (firstPoint.x + endPoint.x) / 2;
            PointF p3 = new PointF();
            PointF p4 = new PointF();
            p3.y = firstPoint.y;
            p3.x = wt;
            p4.y = endPoint.y;
            p4.x = wt;
            chartLinePath.cubicTo(p3.x, p3.y, p4.x, p4.y, endPoint.x, endPoint.y);
            canvas.drawPath(chartLinePath, chartLinePaint);
        }

    }

    /**
     * 直角坐标 x 轴坐标文字
     *
     * @param canvas canvas
     */
    private void drawTextX(Canvas canvas) {
        // Every label is placed using the width of textX[0]. Labels 0 and 4 sit at the left and
        // right margins, label 2 is centered, and labels 1 and 3 are centered in the gaps between
        // them.
        int left = margin_10dp;
        int textWidth = getTextWidth(textXPaint, textX[0]);
        int textHeight = getTextHeight(textXPaint, textX[0]);

        // All five labels share this baseline, margin_170dp below the chart top plus one text
        // height.
        int top = height_100dp + margin_170dp + textHeight;
        canvas.drawText(textX[0], left, top, textXPaint);

        int center_left = (mWidth - textWidth) / 2;
        canvas.drawText(textX[2], center_left, top, textXPaint);

        // The gap between the end of label 0 and the start of label 2 is center_left - left -
        // textWidth. Subtracting one label width and halving centers label 1 in that gap.
        int left_center = left + textWidth + (center_left - left - textWidth * 2) / 2;
        canvas.drawText(textX[1], left_center, top, textXPaint);


        int end_textX = mWidth - left - textWidth;
        canvas.drawText(textX[4], end_textX, top, textXPaint);
        int center_end = center_left + textWidth + (end_textX - center_left - textWidth * 2) / 2;
        canvas.drawText(textX[3], center_end, top, textXPaint);
    }

    /**
     * 直角坐标y轴坐标文字
     *
     * @param canvas canvas
     */
    private void drawTextY(Canvas canvas) {
        int left = margin_5dp;
        // Each label's height is measured separately because tight glyph bounds vary by string.
        // Each baseline sits half a text height above its guide line.
        int textHeight = getTextHeight(textYPaint, textY[0]);

        int y0 = height_100dp + height_20dp - textHeight / 2;
        canvas.drawText(textY[0], left, y0, textYPaint);

        textHeight = getTextHeight(textYPaint, textY[1]);
        int y1 = height_100dp + height_38dp - textHeight / 2 + height_20dp + height_1dp;
        canvas.drawText(textY[1], left, y1, textYPaint);

        textHeight = getTextHeight(textYPaint, textY[2]);
        int y2 = height_100dp + height_38dp - textHeight / 2 + height_20dp + height_1dp * 2 + height_38dp;
        canvas.drawText(textY[2], left, y2, textYPaint);

        textHeight = getTextHeight(textYPaint, textY[3]);
        int y3 = height_100dp + height_38dp - textHeight / 2 + height_20dp + height_1dp * 3 + height_38dp * 2;
        canvas.drawText(textY[3], left, y3, textYPaint);

    }

    /**
     * 标题
     *
     * @param canvas canvas
     */
    private void drawTitle(Canvas canvas) {
        String title = getResources().getString(R.string.baby_report_temperature);
        // The baseline is one text height plus margin_20dp, which keeps the title inside the
        // top-left margin.
        canvas.drawText(title, margin_20dp, getTextHeight(titlePaint, title) + margin_20dp, titlePaint);
    }

    /**
     * 温度最大 -最小值
     */
    private void drawTemperature() {
        String temperature = this.temperature;
        int textWidth = getTextWidth(temperaturePaint, temperature);
        int textHeight = getTextHeight(temperaturePaint, temperature);
        // Right-aligned, margin_20dp from the right edge.
        int x = mWidth - textWidth - margin_20dp;
        int y = textHeight + margin_20dp;
        mCanvas.drawText(temperature, x, y, temperaturePaint);
    }

    private void initPaint() {
        // 标题
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(getResources().getColor(R.color.color_646464));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setTextSize(font_16sp);
        // 温度范围
        temperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temperaturePaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        temperaturePaint.setStyle(Paint.Style.FILL);
        temperaturePaint.setTextSize(font_16sp);
        //当前温度
        currentTemperaturePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        currentTemperaturePaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        currentTemperaturePaint.setStyle(Paint.Style.FILL);
        currentTemperaturePaint.setTextSize(font_16sp);
        //当前时间
        currentTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        currentTimePaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        currentTimePaint.setStyle(Paint.Style.FILL);
        currentTimePaint.setTextSize(font_16sp);

        slideCirclePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        slideCirclePointPaint.setColor(getResources().getColor(R.color.color_F8F8F8));
        slideCirclePointPaint.setStyle(Paint.Style.FILL);
        // The knob gets a soft offset shadow in color black15 with a height_12dp blur.
        slideCirclePointPaint.setShadowLayer(height_12dp, height_2dp, height_2dp, getResources().getColor(R.color.black15));
        cursorLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorLinePaint.setPathEffect(new DashPathEffect(new float[]{15, 10, 15, 10}, 0));
        cursorLinePaint.setColor(getResources().getColor(R.color.color_800EA197));
        cursorLinePaint.setStyle(Paint.Style.STROKE);
        cursorLinePaint.setStrokeWidth(height_1dp);
        cursorLinePaint.setShadowLayer(height_12dp, height_2dp, height_2dp, getResources().getColor(R.color.black15));
        cursorPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPointPaint.setColor(getResources().getColor(R.color.color_0EA197));
        cursorPointPaint.setStyle(Paint.Style.FILL);
        shadowLayer1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowLayer1Paint.setColor(getResources().getColor(R.color.white));
        shadowLayer1Paint.setStyle(Paint.Style.FILL);
        // The gradient runs over the same y span as the second shadow layer, from y_top to
        // height_300dp + height_30dp, fading to transparent; CLAMP keeps the end colors beyond
        // that span.
        shadowLayer1Paint.setShader(new LinearGradient(0, height_100dp + margin_189dp + height_2dp * 2, 0, height_300dp + height_30dp,
                getResources().getColor(R.color.color_4DB6B6B6), getResources().getColor(R.color.transparent), Shader.TileMode.CLAMP));
        shadowLayer2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowLayer2Paint.setColor(getResources().getColor(R.color.white));
        shadowLayer2Paint.setStyle(Paint.Style.FILL);
        textYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textYPaint.setColor(getResources().getColor(R.color.color_9B9B9B));
        textYPaint.setStyle(Paint.Style.FILL);
        textYPaint.setTextSize(font_10sp);
        textXPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textXPaint.setColor(getResources().getColor(R.color.color_4A4A4A));
        textXPaint.setStyle(Paint.Style.FILL);
        textXPaint.setTextSize(font_10sp);
        lineYPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineYPaint.setColor(getResources().getColor(R.color.color_4DB6B6B6));
        lineYPaint.setStyle(Paint.Style.STROKE);
        lineYPaint.setStrokeWidth(height_1dp);
        circlePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePointPaint.setColor(getResources().getColor(R.color.color_CFCFCF));
        circlePointPaint.setStyle(Paint.Style.FILL);
        chartLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        chartLinePaint.setColor(getResources().getColor(R.color.color_0EA197));
        chartLinePaint.setStyle(Paint.Style.STROKE);
        // Stroke only, so the closed-free curve path is drawn as a line and not filled.
        chartLinePaint.setStrokeWidth(height_2dp);
    }

    private void initDimension() {
        // The drawing width starts at 1080 px and is replaced by the measured width in
        // onSizeChanged.
        mWidth = 1080;
        // The constructor overwrites this right after initPaint with getCursorIndex.
        cursorIndex = mWidth / 2;
        height_1dp = getResources().getDimensionPixelSize(R.dimen.height_1dp);
        height_2dp = getResources().getDimensionPixelSize(R.dimen.height_2dp);
        height_12dp = getResources().getDimensionPixelSize(R.dimen.height_12dp);
        height_19dp = getResources().getDimensionPixelSize(R.dimen.height_19dp);
        height_20dp = getResources().getDimensionPixelSize(R.dimen.height_20dp);
        height_30dp = getResources().getDimensionPixelSize(R.dimen.height_30dp);
        height_38dp = getResources().getDimensionPixelSize(R.dimen.height_38dp);
        height_100dp = getResources().getDimensionPixelSize(R.dimen.height_100dp);
        height_158dp = getResources().getDimensionPixelSize(R.dimen.height_158dp);
        height_300dp = getResources().getDimensionPixelSize(R.dimen.height_300dp);
        margin_5dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_5dp);
        margin_10dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_10dp);
        margin_20dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_20dp);
        margin_170dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_170dp);
        margin_189dp = getResources().getDimensionPixelSize(R.dimen.layout_margin_189dp);
        font_10sp = getResources().getDimensionPixelSize(R.dimen.font_size_10sp);
        font_16sp = getResources().getDimensionPixelSize(R.dimen.font_size_16sp);
    }

    /**
     * 获取文字长度
     *
     * @param paint paint
     * @param val   val
     * @return int
     */
    private int getTextWidth(Paint paint, String val) {
        // measureText returns a float advance width, truncated here to int.
        return (int) paint.measureText(val);
    }

    /**
     * 获取文字高度
     *
     * @param mPaint paint
     * @param val    val
     * @return int
     */
    private int getTextHeight(Paint mPaint, String val) {
        // getTextBounds gives the tight glyph box, so the result depends on the characters and not
        // only on the font size.
        Rect rect = new Rect();
        mPaint.getTextBounds(val, 0, val.length(), rect);
        return rect.height();
    }

    public void setData(List<Integer> datas) {
        int xIndexWidth = getTextWidth(textXPaint, textX[0]) / 2;
        // Same inset as getCursorIndex, so point 0 and progress 0 share x.
        int startIndex = margin_10dp + xIndexWidth;
        // Spacing between data points, kept fractional. Example: (1080 - 2 * 60) / 144 = 6.67.
        float interval = (mWidth - startIndex * 2) / (float) HUMIDITY_DATA_NUM;

        temperatureData = datas;
        mShowPoints.clear();
        // At most 144 points are built, independent of HUMIDITY_DATA_NUM. A null list throws
        // NullPointerException on size().
        int dataSize = datas.size() > 144 ? 144 : datas.size();
        for (int i = 0; i < dataSize; i++) {
            // Example: with interval 6.67, point 143 lands at about 60 + 953.3 = 1013.3.
            mShowPoints.add(new PointF(startIndex + interval * i, getTemperaturePonitY(temperatureData.get(i))));
        }
        // invalidate must run on the main thread, so setData must be called there.
        invalidate();
    }

    public void setTemperatureDataNum(int num) {
        // Affects only the spacing used by the next setData call; existing points stay as they are
        // until then.
        this.HUMIDITY_DATA_NUM = num;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The real width replaces 1080; the cursor and the points are then recomputed from it.
        mWidth = w;
        cursorIndex = getCursorIndex();
        if (temperatureData != null) {
            // Rebuilds mShowPoints with the new width, so data set before layout still lines up.
            setData(temperatureData);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Delegates to RelativeLayout, which positions the seek bar using its layout params.
        super.onLayout(changed, l, t, r, b);
    }
}
