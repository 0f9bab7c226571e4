/*
 * Serves a fixed, caller-supplied list of step fragments to a ViewPager2, one page per list entry.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class BatteryStepAdapter(fragmentActivity: FragmentActivity, private val fragments: List<Fragment>) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    /**
     * Returns the existing instance at position rather than building a new fragment.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }
}
