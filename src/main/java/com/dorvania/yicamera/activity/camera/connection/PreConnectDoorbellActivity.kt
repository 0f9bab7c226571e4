/*
 * Walks the user through doorbell preparation steps in a ViewPager2 filled by BatteryPagerAdapter,
 * with swiping disabled so pages change only through next, the back press or the navigation icon.
 * A page callback titles pages 0 to 2 with fixed strings and any later index with the power-check
 * title. As the PreConnectListener, the activity advances on next, and once the index would pass 3
 * it opens WaitConnectionActivity and finishes. removeBattery opens RemoveBatteryActivity. Going
 * back from the first page shows an exit dialog instead of closing directly.
 */
package com.dorvania.yicamera.activity.camera.connection

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.doorbell.preconnect.BatteryPagerAdapter
import com.dorvania.yicamera.activity.camera.doorbell.preconnect.PreConnectListener
import com.dorvania.yicamera.activity.camera.doorbell.preconnect.RemoveBatteryActivity

class PreConnectDoorbellActivity : CameraConnectionRootActivity(), PreConnectListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_connect_doorbell)
        setTitleBarBackground(R.color.white)
        setNavigationIcon(R.drawable.ic_back)
        // Elevation is in pixels, so the 2dp dimension is converted through getDimension.
        titleBar.elevation = resources.getDimension(R.dimen.height_2dp)
        findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).adapter =
            BatteryPagerAdapter(this)
        findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).isUserInputEnabled = false

        findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setTitle(
                    when (position) {
                        0 -> {
                            getString(com.dorvania.yicamera.R.string.title_charge_battery_fully)
                        }

                        1 -> {
                            getString(R.string.title_remove_the_frame)
                        }

                        2 -> {
                            getString(R.string.title_insert_the_battery)
                        }

                        else -> {
                            getString(R.string.title_check_for_power)
                        }
                    }
                )
            }
        })
    }

    /**
     * Page 0 asks for confirmation via showExitDialog rather than closing; later pages step back
     * one, exactly as onBackPressed does.
     */
    override fun onNavigationIconClick(view: View?) {
        if (findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem == 0)
            showExitDialog(R.string.pairing_step_exitSetup, true)
        else
            findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem =
                findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem - 1
    }

    override fun onBackPressed() {
        if (findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem == 0)
            showExitDialog(R.string.pairing_step_exitSetup, true)
        else
            findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem =
                findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem - 1
    }

    override fun next() {
        // On page 3, 3 + 1 = 4 > 3, so the flow moves to WaitConnectionActivity; on page 1 it just
        // shows page 2.
        if (findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem + 1 > 3) {
            toActivity(WaitConnectionActivity::class.java)
            // Finishing after starting the next screen takes this walkthrough off the back stack.
            finish()
        } else {
            findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem =
                findViewById<ViewPager2>(R.id.preConnectDoorbellViewPager).currentItem + 1
        }
    }

    override fun removeBattery() {
        toActivity(RemoveBatteryActivity::class.java)
    }

}
