/*
 * Scroll view whose own height is its first child's natural height capped at maxHeight pixels,
 * ignoring the height the parent offers.
 */
package com.syvolin.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View.MeasureSpec
import android.widget.ScrollView
import com.syvolin.base.log.AppLogger
import kotlin.math.min

/**
 * 实现最大高度设置的scroll view
 */
class AutofitScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    var maxHeight = 300

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childAt = getChildAt(0)
        // The child is measured with unbounded height; for example, a 500px child with maxHeight
        // 300 gives a 300px view, while a 120px child keeps 120px.
        childAt.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val measuredWidth = childAt.measuredWidth
        val measuredHeight = childAt.measuredHeight
        val maxHeight = min(measuredHeight, maxHeight)

        AppLogger.impl.log("", "set scroll view height = $maxHeight")
        setMeasuredDimension(measuredWidth, maxHeight)
    }
}
