package com.syvolin.base.prefs

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

/**
 * Keeps an activity's page above the soft keyboard, for web pages with input fields. A page laid
 * out behind a transparent status bar (see DisplayUtils.setLightStatusBar) is not resized by the
 * window when the keyboard opens, so this sizes the page to end where the keyboard begins, and
 * gives it its own height back when the keyboard closes. It works from creation, after
 * setContentView, until release().
 */
class LoadingHelper(activity: Activity) {

    private val page: View? =
        (activity.findViewById<View>(android.R.id.content) as? FrameLayout)?.getChildAt(0)
    private val originalHeight = page?.layoutParams?.height ?: ViewGroup.LayoutParams.MATCH_PARENT
    private var visibleBottomPrevious = 0

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { followKeyboard() }

    init {
        page?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    private fun followKeyboard() {
        val page = page ?: return
        val visible = Rect()
        page.getWindowVisibleDisplayFrame(visible)
        if (visible.bottom == visibleBottomPrevious) {
            return
        }
        visibleBottomPrevious = visible.bottom
        val screenHeight = page.rootView.height
        // More than a quarter of the screen hidden at the bottom means the keyboard is up; less is
        // only the navigation bar.
        val keyboardUp = screenHeight - visible.bottom > screenHeight / 4
        val location = IntArray(2)
        page.getLocationOnScreen(location)
        page.layoutParams.height = if (keyboardUp) visible.bottom - location[1] else originalHeight
        page.requestLayout()
    }

    /**
     * Stops following the keyboard and gives the page its own height back. Safe to call more than
     * once.
     */
    fun release() {
        val page = page ?: return
        page.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        if (page.layoutParams.height != originalHeight) {
            page.layoutParams.height = originalHeight
            page.requestLayout()
        }
    }
}
