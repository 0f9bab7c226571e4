package com.syvolin.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.syvolin.base.R

/**
 * One row of a settings list: a title, a subtitle below it, a description on the right and an
 * indicator at the far right (an arrow, or a zjSwitch). The row's layout holds them as children
 * with the ids label_title, label_subtitle, label_description and label_indicator.
 */
class LabelLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    fun getTitleView(): TextView = findViewById(R.id.label_title)

    fun getSubtitleView(): TextView = findViewById(R.id.label_subtitle)

    fun getDescriptionView(): View = findViewById(R.id.label_description)

    fun getIndicatorView(): View = findViewById(R.id.label_indicator)

    /**
     * Enables or disables the row and each of its children, so a disabled row takes no taps and
     * its texts read as disabled (TextView.isEnabled false).
     */
    fun setLayoutEnable(enable: Boolean) {
        isEnabled = enable
        for (i in 0 until childCount) {
            getChildAt(i).isEnabled = enable
        }
        alpha = if (enable) 1f else 0.5f
    }
}
