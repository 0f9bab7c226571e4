package com.dorvania.yicamera.activity.camera.doorbell.preconnect

import android.os.Bundle
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * How to take the battery out of the doorbell, opened from the pre-connect insert-battery page;
 * its button (or back) returns to that page.
 */
class RemoveBatteryActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remove_battery)
        setTitle(R.string.title_remove_battery)
        setNavigationIcon(R.drawable.ic_back)
        findViewById<android.view.View>(R.id.btnRemoveBatteryDone).setOnClickListener { finish() }
    }
}
