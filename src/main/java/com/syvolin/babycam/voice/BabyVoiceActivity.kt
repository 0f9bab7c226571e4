/*
 * Hosts the voice list in a frame layout built in code, with no layout resource.
 */
package com.syvolin.babycam.voice

import android.os.Bundle
import android.widget.FrameLayout
import com.syvolin.base.ui.BaseActivity

/**
 * The user's recorded lullabies (BabyVoiceListFragment), opened from the baby controller's
 * record hint.
 */
class BabyVoiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = android.R.id.list_container
        setContentView(container)
        // After a recreation the fragment manager restores the list itself; adding it again would
        // put a second copy on top.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.list_container, BabyVoiceListFragment())
                    .commit()
        }
    }
}
