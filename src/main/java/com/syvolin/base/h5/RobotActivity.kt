/*
 * An H5Activity variant that requests the soft keyboard once the WebView is set up and always
 * installs a LoadingHelper. Back finishes the activity when web history runs out, and the toolbar
 * navigation icon finishes the activity directly without going back in history.
 */
package com.syvolin.base.h5

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.LoadingHelper

class RobotActivity : H5Activity() {

    private fun showKeyboard() {
        AppLogger.impl.debugMessage("show keyboard")
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        doInUI {
            imm.showSoftInput(dWebView, 0)
        }
    }

    override fun onWebViewReady() {
        super.onWebViewReady()
        showKeyboard()
        loader?.release()
        loader = LoadingHelper(this)

    }

    override fun onBackPressed() {
        if (dWebView!!.canGoBack()) {
            dWebView?.goBack()
        } else {
            finish()
        }
    }

    override fun onNavigationIconClick(v: View) {
        finish()
    }
}
