package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.digital

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * Wiring a chime to the doorbell: with "show_diode_screen" (a digital chime) the diode goes in
 * first. Its button ends the wiring with RESULT_OK, which closes the steps before it; back
 * cancels.
 */
class DigitalChimeActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doorbell_step)
        setTitle(R.string.doorbell_mechanical_chime_wiring)
        val diode = intent.getBooleanExtra("show_diode_screen", false)
        findViewById<TextView>(R.id.stepText).setText(
            if (diode) R.string.doorbell_digital_chime else R.string.doorbell_should_ring_chime_description)
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
