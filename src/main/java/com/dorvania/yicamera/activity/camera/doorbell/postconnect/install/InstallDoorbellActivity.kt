package com.dorvania.yicamera.activity.camera.doorbell.postconnect.install

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * The last step of a power source's set-up: the doorbell goes onto its backplate. Its button ends
 * the set-up with RESULT_OK, which closes the steps before it; back cancels.
 */
class InstallDoorbellActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doorbell_step)
        setTitle(R.string.doorbell_install_the_backplate)
        findViewById<TextView>(R.id.stepText).setText(R.string.doorbell_install_doorbell)
        findViewById<Button>(R.id.nextButton).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
