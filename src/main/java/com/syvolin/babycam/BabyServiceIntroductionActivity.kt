package com.syvolin.babycam

import android.os.Bundle
import com.syvolin.base.ui.SimpleBarRootActivity

/**
 * What the baby service offers: the diary, the night reports and the night videos.
 */
class BabyServiceIntroductionActivity : SimpleBarRootActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_service_introduction)
        setTitle(R.string.baby_service_introduction_title)
    }
}
