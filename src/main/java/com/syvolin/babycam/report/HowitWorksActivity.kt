package com.syvolin.babycam.report

import android.os.Bundle
import com.syvolin.babycam.R
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * How the night report is made from what the camera sees and hears.
 */
class HowitWorksActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_report_howitworks)
        setTitle(R.string.baby_report_howitwork)
    }
}
