package com.dorvania.yicamera.activity.cable

import android.os.Bundle
import android.view.View
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * How to bind a camera by cable (R40GA, from the voice-prompt step): plug it into the router;
 * next waits for it to reach the cloud (CableNSDActivity).
 */
class CableBindTutorialActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cable_bind_tutorial)
        setTitle(R.string.cable_bind_tutorial_title)
        findViewById<View>(R.id.btnCableTutorialNext).setOnClickListener {
            toActivity(CableNSDActivity::class.java)
            finish()
        }
    }
}
