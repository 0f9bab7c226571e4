/*
 * Builds the two pages of the wiring preparation pager. Position 1 is the chime selection, and
 * every other position, which with a count of 2 is only 0, is the preparation steps fragment.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WiringPagerAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount(): Int = 2

    override fun createFragment(position: Int): Fragment {
        return when (position) {
            1 -> SelectChimeFragment.newInstance()
            else -> WiringPrepareStepsFragment.newInstance()
        }
    }
}
