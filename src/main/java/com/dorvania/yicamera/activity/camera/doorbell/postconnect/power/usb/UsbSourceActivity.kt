/*
 * Runs the three-step USB power walkthrough: two backplate steps and a wiring step in a
 * non-swipeable ViewPager2, with the title bar text following the current page. Steps advance
 * through UsbStepListener callbacks from the fragments. Back and the navigation icon move backward
 * and, on the first page, end with RESULT_CANCELED, while the skip menu ends with RESULT_OK.
 * onCreate must fill steps and titles before setupViewPager, which hands steps to the adapter.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.usb

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlin.math.roundToInt

class UsbSourceActivity : SimpleBarRootActivity(), UsbStepListener {

    private val steps = ArrayList<Fragment>()
    /**
     * Parallel to steps: titles[i] is shown while page i is selected, so both lists must grow
     * together.
     */
    private val titles = ArrayList<String>()
    private val skipMenuId = 10002
    private val skipTextSize = 14F

    private val viewPager: ViewPager2
        get() = findViewById(R.id.usbSourceViewPager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_usb_source)

        setupTitleBar()
        addSteps()
        setupViewPager()
    }

    private fun addSteps() {
        steps.add(InstallBackPlateUsbStepOneFragment.create())
        titles.add(getString(R.string.doorbell_install_the_backplate))
        steps.add(InstallBackPlateUsbStepTwoFragment.create())
        titles.add(getString(R.string.doorbell_install_the_backplate))
        steps.add(WireDoorbellUsbFragment.newInstance())
        titles.add(getString(R.string.doorbell_wire_doorbell))
    }

    private fun setupTitleBar() {
        removeAllMenu()
        addTextMenu(skipMenuId, R.string.system_skip, skipTextSize, R.color.color_242424_50)

        titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(resources.getDimension(R.dimen.layout_margin_27dp).roundToInt(), 0, 0, 0)
        setNavigationIcon(R.drawable.ic_back)
        // Initial title; onPageSelected replaces it with the selected page's entry from titles.
        title = getString(R.string.doorbell_install_the_backplate)
    }

    private fun setupViewPager() {
        viewPager.adapter = WireStepPagerAdapter(this, steps)
        viewPager.isUserInputEnabled = false
        // Because titles share indices with steps, selecting page 2 sets the wire-doorbell string
        // as the title.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                title = titles[position]
            }
        })
    }

    override fun onNextStep() {
        // With three steps, from page 1 the check is 1 + 1 > 3, which is false, so the pager moves
        // to page 2.
        if (viewPager.currentItem + 1 > steps.size) {
            finish()
        } else {
            viewPager.currentItem = viewPager.currentItem + 1
        }
    }

    override fun onMenuItemClick(view: View?) {
        super.onMenuItemClick(view)

        if (view?.id == skipMenuId) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun onNavigationIconClick(view: View?) {
        if (viewPager.currentItem == 0) {
            setResult(RESULT_CANCELED)
            finish()
        } else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }
}
