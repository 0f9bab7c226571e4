package com.dorvania.yicamera.activity.camera.doorbell.preconnect

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The doorbell's four pre-connect pages, in the order PreConnectDoorbellActivity titles them:
 * charge the battery, remove the frame, insert the battery, check for power.
 */
class BatteryPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun createFragment(position: Int): Fragment = BatteryStepFragment.newInstance(position)

    override fun getItemCount(): Int = 4
}
