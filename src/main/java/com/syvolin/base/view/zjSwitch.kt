package com.syvolin.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * An on/off switch drawn as a rounded track with a round knob, green and right when on, grey and
 * left when off. A tap flips it and tells the listener the new state; setting isChecked in code
 * tells no one.
 */
class zjSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    interface OnSwitchChangedListener {
        fun onSwitchChanged(s: zjSwitch, newState: Boolean)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()
    private var listener: OnSwitchChangedListener? = null

    var isChecked: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    init {
        setOnClickListener {
            isChecked = !isChecked
            listener?.onSwitchChanged(this, isChecked)
        }
    }

    fun setOnSwitchChangedListener(listener: OnSwitchChangedListener?) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = height / 2f
        track.set(0f, 0f, width.toFloat(), height.toFloat())
        paint.color = if (isChecked) Color.parseColor("#FF2ECE99") else Color.parseColor("#FFCCCCCC")
        canvas.drawRoundRect(track, radius, radius, paint)
        paint.color = Color.WHITE
        val cx = if (isChecked) width - radius else radius
        canvas.drawCircle(cx, radius, radius * 0.8f, paint)
    }
}
