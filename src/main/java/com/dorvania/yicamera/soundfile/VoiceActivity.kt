/*
 * Hosts the voice list screen, adding a VoiceListFragment into the container on first creation.
 */
package com.dorvania.yicamera.soundfile

import android.os.Bundle
import com.dorvania.yicamera.R
import com.syvolin.base.ui.BaseActivity

class VoiceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activit_voice_list)

        // Only on a fresh start; after recreation the fragment manager restores the earlier
        // fragment, and adding again would stack a second list.
        if (savedInstanceState == null) {
            val fragment = VoiceListFragment()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.container, fragment)
            fragmentTransaction.commit()
        }
    }

}
