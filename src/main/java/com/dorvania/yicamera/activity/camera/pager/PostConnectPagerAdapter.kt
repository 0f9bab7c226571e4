/*
 * Supplies the post-connect doorbell pages in fixed order: tools, camera range, backplate and
 * power source. FragmentStateAdapter creates each fragment from its position when that page is
 * needed.
 */
package com.dorvania.yicamera.activity.camera.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation.BackplateFragment
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation.CameraRangeFragment
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation.PowerSourceFragment
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.preperation.ToolsFragment

class PostConnectPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> ToolsFragment.newInstance()
            1 -> CameraRangeFragment.newInstance()
            2 -> BackplateFragment.newInstance()
            3 -> PowerSourceFragment.newInstance()
            else -> ToolsFragment.newInstance()
        }
    }

    /**
     * Must stay in step with the four branches above; the host activity's page bounds also assume
     * this count.
     */
    override fun getItemCount(): Int {
        return 4
    }
}
