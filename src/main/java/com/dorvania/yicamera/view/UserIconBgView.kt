/*
 * Draws a single green ring, 10 px wide, just inside the view's width over a transparent
 * background, then lets FrameLayout draw its children. The centre is (width/2, width/2), so the
 * ring fits a square view.
 */
package com.dorvania.yicamera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.FrameLayout

import com.dorvania.yicamera.R
import com.syvolin.log.AntsLog

public class UserIconBgView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr: Int=0) : FrameLayout(context, attrs, defStyleAttr) {

    private var context: Context = context

    private var canvas: Canvas?=null

    private var strokeWidth:Int = 0//圆环宽度
    init {
        this.setBackgroundColor(this.context?.getResources()!!.getColor(R.color.transparent))
    }

    override fun onDraw(canvas: Canvas) {

        AntsLog.d("SceneStatusSwitchView", "canvas");
        this.canvas = canvas

        val width = getWidth()
        val height = getHeight()
        // Fixed in raw pixels, not converted from dp.
        strokeWidth = 10//圆环的宽度

        var paint = Paint()
        //设置抗锯齿
        paint.isAntiAlias = true
        //设置画笔颜色
        paint.color = context.getResources().getColor(R.color.green100)
        //设置填充样式
        paint.style = Paint.Style.STROKE
        //设置画笔宽度
        paint.strokeWidth = strokeWidth.toFloat()
        //画空心圆（圆心坐标，圆心坐标，半径，画笔）

        val radius = width / 2 - paint.strokeWidth / 2
        // Inset by half the stroke so the ring stays inside the bounds; with width 100 the radius
        // is 45 and the stroke spans radius 40 to 50.
        canvas.drawCircle(width / 2f, width / 2f, radius, paint)

        super.onDraw(canvas)
    }

}
