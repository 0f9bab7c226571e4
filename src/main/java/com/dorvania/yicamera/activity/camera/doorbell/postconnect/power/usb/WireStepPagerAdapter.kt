/*
 * Feeds a ViewPager2 from a fragment list supplied by the caller, one page per entry, in list
 * order.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WireStepPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int): Fragment {
        // Hands back the list's own instance rather than building a new fragment.
        return fragments[position]
    }
}
