/*
 * Dismisses the wrapped popup on any touch and returns false, so the touch event is left
 * unconsumed for other handlers.
 */
package com.dorvania.yicamera.fragment

import android.view.MotionEvent
import android.view.View
import com.syvolin.base.view.ViewPopupWindow

class DismissOnTouchListener(private val popupWindow: ViewPopupWindow) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        popupWindow.dismiss()
        return false
    }
}
