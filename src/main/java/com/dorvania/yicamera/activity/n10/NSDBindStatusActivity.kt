/*
 * Shows the device-search status screen under a title bar. If the launching intent carries a "uid"
 * extra, it is formatted into the serial-number line; otherwise that line is hidden. The back
 * button closes the screen.
 */
package com.dorvania.yicamera.activity.n10

import android.os.Bundle
import android.view.View

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlinx.android.synthetic.main.activity_nsd_status.*

class NSDBindStatusActivity : SimpleBarRootActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nsd_status)
        setTitle(R.string.pairing_step_findDevice)
        needTransparent = true
        // GONE rather than INVISIBLE, so the layout closes the gap left by the missing
        // serial-number line.
        if (intent == null || !intent.hasExtra("uid")) {
            tvDeviceSn.visibility = View.GONE
        } else {
            tvDeviceSn.text = getString(R.string.paring_n10_bind_device_sn, intent.getStringExtra("uid"))
            tvDeviceSn.visibility = View.VISIBLE
        }
        btn_back.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.yitechnology.kamihome.R.id.btn_back -> finish()
        }
    }
}
