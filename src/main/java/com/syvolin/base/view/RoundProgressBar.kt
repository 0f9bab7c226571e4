package com.syvolin.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring showing progress out of max (100): a grey full circle with an arc over it in
 * circleProgressColor, starting at the top and running clockwise. Values outside 0..max are
 * drawn clamped.
 */
class RoundProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    var max: Long = 100

    var circleColor: Int = Color.parseColor("#FFE5E5E5")

    var circleProgressColor: Int = Color.parseColor("#FF2ECE99")
        set(value) {
            field = value
            invalidate()
        }

    var progress: Long = 0
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val stroke = Math.max(2f, Math.min(width, height) / 12f)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        paint.color = circleColor
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = circleProgressColor
        val shown = Math.max(0L, Math.min(max, progress))
        canvas.drawArc(oval, -90f, 360f * shown / max, false, paint)
    }
}
