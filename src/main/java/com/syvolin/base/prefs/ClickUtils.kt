package com.syvolin.base.prefs

import android.view.View

/**
 * Click helpers for views.
 */
object ClickUtils {

    /**
     * Sets listener as the click listener of each of views.
     */
    @JvmStatic
    fun bind(listener: View.OnClickListener, vararg views: View) {
        for (view in views) {
            view.setOnClickListener(listener)
        }
    }
}
