/*
 * A stateless singleton listener whose onClick does nothing, even for a null view.
 */
package com.syvolin.yiplayer.ui

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) = Unit
}
