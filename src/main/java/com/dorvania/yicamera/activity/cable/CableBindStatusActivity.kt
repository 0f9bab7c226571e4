/*
 * Shows a device-finding status screen whose serial-number line is filled from the launching
 * intent's "uid" extra, or hidden when that extra is absent. The back button is wired to this
 * activity as a click listener, and only a tap whose view id matches the back id in onClick closes
 * the screen.
 */
package com.dorvania.yicamera.activity.cable

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class CableBindStatusActivity : SimpleBarRootActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cable_nsd_status)
        setTitle(com.dorvania.yicamera.R.string.pairing_step_findDevice)
        setBaseLineTitleBarColor(resources.getColor(R.color.color_F8F7F6))
        needTransparent = true
        // The intent must exist and carry the key; otherwise the serial row is set to GONE rather
        // than showing the template with no value.
        if (intent != null && intent.hasExtra("uid")) {
            findViewById<TextView>(R.id.tvDeviceSn).text =
                getString(
                    R.string.paring_n10_bind_device_sn,
                    intent.getStringExtra("uid")
                )
            findViewById<TextView>(R.id.tvDeviceSn).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvDeviceSn).visibility = View.GONE
        }
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == com.yitechnology.kamihome.R.id.btn_back) {
            finish()
        }
    }
}
