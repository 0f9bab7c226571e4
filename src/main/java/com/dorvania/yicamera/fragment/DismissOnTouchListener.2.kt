package com.dorvania.yicamera.fragment

import android.view.MotionEvent
import android.view.View
import com.syvolin.base.view.ViewPopupWindow

/**
 * Dismisses the popup on any touch of the view it is attached to.
 */
class DismissOnTouchListener(private val popupWindow: ViewPopupWindow) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        popupWindow.dismiss()
        // Returning false lets the view still handle the same touch.
        return false
    }
}
