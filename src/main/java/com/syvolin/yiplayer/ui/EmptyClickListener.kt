/*
 * A single shared click listener whose onClick ignores every click.
 */
package com.syvolin.yiplayer.ui

import android.view.View

object EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View?) = Unit
}
