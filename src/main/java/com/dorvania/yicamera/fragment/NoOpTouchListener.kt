/*
 * Touch listener that reports each touch event as consumed, without doing anything else.
 */
package com.dorvania.yicamera.fragment

import android.view.MotionEvent
import android.view.View

class NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
