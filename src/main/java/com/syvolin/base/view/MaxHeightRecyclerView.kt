/*
 * RecyclerView that shrinks its height measure spec to maxHeight, read from the ListViewMaxHeight
 * styleable, when the offered height is larger.
 */
package com.syvolin.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.R

class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    var maxHeight: Int

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListViewMaxHeight)
            maxHeight = typedArray.getDimensionPixelSize(R.styleable.ListViewMaxHeight_maxHeight, Int.MAX_VALUE)
            typedArray.recycle()
        } else {
            // Without attributes maxHeight is 0, and with attributes that lack the value it is
            // Int.MAX_VALUE; neither falls in the cap range, so no limit applies.
            maxHeight = 0
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 可用高度超过maxHeight时，把高度限制为maxHeight
        var heightMeasureSpec = heightMeasureSpec
        val height = MeasureSpec.getSize(heightMeasureSpec) - 1
        // For example, a spec size of 800 gives height 799, so maxHeight 400 becomes the new size
        // with the mode kept, while maxHeight 800 leaves the spec unchanged.
        if (maxHeight in 1..height) {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, mode)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
