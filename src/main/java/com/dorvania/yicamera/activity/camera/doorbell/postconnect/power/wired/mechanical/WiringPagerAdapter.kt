/*
 * Gives ViewPager2 the prebuilt fragments by position. The count equals the list size, and
 * createFragment returns the stored instance instead of building a new one.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class WiringPagerAdapter(
    fragmentActivity: FragmentActivity,
    private val fragments: List<Fragment>
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
