/*
 * Image view that clips its drawing to a rounded rectangle whose radius comes from the RoundRadius
 * attribute. The radius is read once at construction, and draw builds the clip path before the
 * normal drawing runs.
 */
package com.syvolin.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.syvolin.base.R
import com.syvolin.base.log.AppLogger

class RoundImageView2 : AppCompatImageView {
    /**
     * Zero means unset; the first draw replaces it with half the width, and that value is kept for
     * all later draws.
     */
    private var radius = 0f

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.RoundImageView2)?.let {
                radius =
                    it.getDimensionPixelSize(R.styleable.RoundImageView2_RoundRadius, 0).toFloat()
                it.recycle()
            }
        }
        AppLogger.impl.debug("roundRadius = $radius")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Forces software rendering below KitKat, where hardware canvases lack clipPath
            // support.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    override fun draw(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()

        if (radius == 0f) {
            // For example, a 100×100 view with no radius set gets 50, which clips it to a circle.
            radius = width / 2
        }
        val path = Path()
        // 裁内切圆角矩形
        path.addRoundRect(RectF(0f, 0f, width, height), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.draw(canvas)
    }
}
