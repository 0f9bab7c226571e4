/*
 * Shows the paired-success layout and, when the next view is tapped, opens BabyInfoEditActivity
 * with the incoming uid and baby_id set to BABYID_NOTSET, then finishes itself.
 */
package com.dorvania.yicamera.activity.camera.setting

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.dorvania.yicamera.R
import com.syvolin.babycam.BabyInfo
import com.syvolin.babycam.BabyInfoEditActivity
import com.syvolin.base.ui.BaseActivity

class BabyCamBindedSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_babycam_paired)
        findViewById<TextView>(R.id.next).setOnClickListener {
            val intent = Intent(this, BabyInfoEditActivity::class.java)
            intent.putExtra("uid", getIntent().getStringExtra("uid"))
            intent.putExtra("baby_id", BabyInfo.BABYID_NOTSET)
            startActivityForResult(intent, 1111)
            // Finishing right after the launch drops this screen from the back stack.
            finish()
        }
    }
}
