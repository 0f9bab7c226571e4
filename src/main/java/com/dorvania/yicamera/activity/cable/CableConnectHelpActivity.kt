/*
 * Shows the reset-camera help page and opens CableNSDActivity when the next button is tapped.
 */
package com.dorvania.yicamera.activity.cable

import android.os.Bundle
import android.view.View

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class CableConnectHelpActivity : SimpleBarRootActivity() {
    private val TAG = CableConnectHelpActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_connect_help)
        setupTitleBar()
        setUpListener()
    }

    private fun setupTitleBar() {
        setTitle(R.string.connected_reset_camera)
        setBaseLineTitleBarColor(resources.getColor(R.color.color_F8F7F6))
    }

    private fun setUpListener() {
        // The base class must already be a View.OnClickListener, since this class passes itself
        // here and overrides onClick without declaring the interface.
        findView<View>(R.id.btn_next).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            toActivity(CableNSDActivity::class.java)
        }
    }
}
