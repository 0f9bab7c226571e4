/*
 * Draws a circular scene switch. onDraw paints a grey outer ring, a white band and a light grey
 * disk, then drawProgress adds one of two states. Below 100 it draws a green arc sweeping
 * clockwise from the top. At 100 or more it draws a full green ring, a green fill and the normal
 * icon. At completion the fill and icon fade in: each draw raises bgAlpha from 0.2 by 0.4 after 50
 * ms until it reaches 1, and any progress below 100 resets it. setProgress drives redraws,
 * setSceneModel swaps the icon pair and releaseBitmaps frees it.
 */
package com.dorvania.yicamera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dorvania.yicamera.R
import com.dorvania.yicamera.fragment.SceneDialogFragment2
import com.dorvania.yicamera.util.DisplayUtil
import com.syvolin.log.AntsLog

class SceneStatusSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Application context used for every resource lookup; it shadows the constructor parameter.
     */
    private var context: Context = context.getApplicationContext();

    private val animationHandler: Handler = Handler()

    /**
     * Set on each onDraw, so drawProgress only paints while a draw pass is running.
     */
    private var canvas:Canvas?=null

    private var progress =0

    private var strokeWidth:Int = 0//圆环宽度
    private var bgAlpha=0.2f//圆环内背景的透明度
    private var normalIcon:Bitmap?=null
    private var  preIcon:Bitmap?=null

    init {
        this.setBackgroundColor(context.getResources().getColor(R.color.transparent))
        normalIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_away_nor)
        preIcon= BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_away_pre)
    }

    /**
     * 执行透明度动画
     */
    private fun scheduleAlphaAnimation() {
        // Once alpha is full, no further redraw is queued, which ends the draw-and-reschedule
        // loop.
        if(bgAlpha>=1f)return
        animationHandler.postDelayed(Runnable() {
            bgAlpha += 0.4f
            // Alpha steps go 0.2, 0.6, then 1.0, with the last step capped at 1.
            bgAlpha = if (bgAlpha > 1) 1f else bgAlpha
            postInvalidate()
        }, 50.toLong())
    }

    /**
     * Every circle here is centred at (width/2, width/2), so the view is drawn as if it were
     * square.
     */
    private fun drawProgress(progress: Int) {
        if (progress>=100) {
            val paint = Paint()
            //设置抗锯齿
            paint.isAntiAlias = true
            //设置画笔颜色
            paint.color = this.context.getResources().getColor(R.color.green100)
            //设置填充样式
            paint.style = Paint.Style.STROKE
            //设置画笔宽度
            paint.strokeWidth = strokeWidth.toFloat()
            //画空心圆（圆心坐标，圆心坐标，半径，画笔）
            canvas?.drawCircle(
                getWidth() / 2f,
                getWidth() / 2f,
                getWidth() / 2 - strokeWidth.toFloat() / 2,
                paint
            )

            val fillPaint = Paint()
            fillPaint.alpha = (255 * bgAlpha).toInt()
            //设置抗锯齿
            fillPaint.isAntiAlias = true
            //设置画笔颜色
            fillPaint.color = this.context.getResources().getColor(R.color.green100)
            // setColor replaces the paint's alpha as well, so alpha must be set again after it; at
            // bgAlpha 0.6 this gives 255 * 0.6 = 153.
            fillPaint.alpha = (255 * bgAlpha).toInt()
            //设置填充样式
            fillPaint.style = Paint.Style.FILL
            //画实心圆（圆心坐标，圆心坐标，半径，画笔）
            canvas?.drawCircle(
                getWidth() / 2f,
                getWidth() / 2f,
                (getWidth() / 2 - strokeWidth * 4).toFloat(),
                fillPaint
            )

            val iconPaint = Paint()
            iconPaint.alpha = (255 * bgAlpha).toInt()
            AntsLog.d("SceneStatusSwitchView", "bgAlpha = " + bgAlpha)
            AntsLog.d("SceneStatusSwitchView", "paint_icon.alpha = " + iconPaint.alpha)
            if(canvas!=null && normalIcon!=null){
                val left = (getWidth() - normalIcon!!.width) / 2f
                val top = (getWidth() - normalIcon!!.height) / 2f
                canvas?.drawBitmap(normalIcon!!, left, top, iconPaint)
            }


            // Each complete-state draw schedules the next fade step until alpha reaches 1.
            scheduleAlphaAnimation()
        } else {
            // Resetting here makes the next completion fade in from 0.2 again.
            bgAlpha = 0.2f
            val paint = Paint()
            //设置抗锯齿
            paint.isAntiAlias = true
            //设置画笔颜色
            paint.color = this.context.getResources().getColor(R.color.green100)
            //设置填充样式
            paint.style = Paint.Style.STROKE
            //设置画笔宽度
            paint.strokeWidth = strokeWidth.toFloat()
            //画进度圆弧（外接矩形，起始角度，扫过角度，是否连接圆心，画笔）
            val radius = getWidth() / 2

            // The arc's bounding box is inset by half a stroke; with width 200 and stroke 8 it
            // spans 4 to 196.
            val left = radius - (radius - strokeWidth / 2f)
            val top = left
            val right = radius + (radius - strokeWidth / 2f)
            val bottom = right
            val rectF = RectF(left, top, right, bottom)
            // The sweep uses integer maths from 270 degrees (the top); progress 25 gives 90
            // degrees and progress 33 gives 11880 / 100 = 118.
            canvas?.drawArc(rectF, 270F, (progress * 360 / 100).toFloat(), false, paint)


            if(canvas!=null && preIcon!=null){
                // The pressed icon is centred using the normal icon's size.
                val left = (getWidth() - normalIcon!!.width) / 2f
                val top = (getWidth() - normalIcon!!.height) / 2f
                canvas?.drawBitmap(preIcon!!, left, top, Paint())
            }

        }


    }

    /**
     * While both icons are null, the draw paths skip them.
     */
    fun releaseBitmaps() {
        preIcon?.recycle();
        preIcon = null;
        normalIcon?.recycle();
        normalIcon = null;
    }

    override fun onDraw(canvas: Canvas) {

        AntsLog.d("SceneStatusSwitchView", "canvas");
        this.canvas = canvas

        val width = getWidth()
        val height = getHeight()
        // The stroke width is recomputed each draw from 2.6 dp.
        strokeWidth = DisplayUtil.dpToPx(2.6f)//圆环的宽度
        var paint: Paint? = null
        //画边框
        paint = Paint()
        //设置抗锯齿
        paint.isAntiAlias = true
        //设置画笔颜色
        paint.color = this.context.getResources().getColor(R.color.black10)
        //设置填充样式
        paint.style = Paint.Style.STROKE
        //设置画笔宽度
        paint.strokeWidth = strokeWidth.toFloat()

        //画空心圆（圆心坐标，圆心坐标，半径，画笔）
        val radius = width / 2 - paint.strokeWidth / 2
        canvas.drawCircle(width / 2f, width / 2f, radius, paint)

        // 背景圆
        paint.color = this.context.getResources().getColor(R.color.white)
        paint.strokeWidth = strokeWidth.toFloat() * 3
        // This band is 3 strokes wide, centred 2.5 strokes in, so it covers width/2 - 4s to
        // width/2 - s, just inside the grey ring.
        val bgRadius = width / 2 - strokeWidth * 2.5
        canvas.drawCircle(width / 2f, width / 2f, bgRadius.toFloat(), paint)

        // 内部圆
        paint.color = this.context.getResources().getColor(R.color.color_F5F5F5)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth.toFloat() * 3
        canvas.drawCircle(
            width / 2f,
            width / 2f,
            (width / 2 - DisplayUtil.dpToPx(8f)).toFloat(),
            paint
        )

        // Progress is drawn over the background circles, before FrameLayout draws any children.
        drawProgress(progress)
        super.onDraw(canvas)


    }

    fun setProgress(progress: Int) {
        this.progress =progress
        // postInvalidate lets callers set progress from any thread.
        this.postInvalidate()
    }

    fun setSceneModel(sceneModel:Int){

        // Only the sleep mode gets the away icons; every other value gets the home icons. The new
        // icons show on the next redraw.
        if(sceneModel==SceneDialogFragment2.getSleepMode()){
            normalIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_away_nor)
            preIcon= BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_away_pre)
        }else{
            normalIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_home_nor)
            preIcon= BitmapFactory.decodeResource(this.context.getResources(), R.drawable.icon_scene_home_pre)
        }
    }

}
