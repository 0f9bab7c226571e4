/*
 * Runs the two-step battery backplate walkthrough: a non-swipeable ViewPager2 shows the step
 * fragments, and the steps call back through BatteryStepListener to advance it. onCreate must
 * build the title bar, then fill steps, then attach the adapter, because the adapter is handed the
 * steps list itself. Back and the navigation icon move the pager backward, and on the first page
 * they end with RESULT_CANCELED, while the skip menu ends with RESULT_OK.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlin.math.roundToInt

class BatterySourceActivity : SimpleBarRootActivity(), BatteryStepListener {

    /**
     * Filled once in addSteps; the adapter serves these same instances by position.
     */
    private val steps = ArrayList<Fragment>()
    private val skipMenuId = 10002
    private val skipTextSize = 14F

    /**
     * Looked up on every access rather than cached.
     */
    private val viewPager: ViewPager2
        get() = findViewById(R.id.batterySourceViewPager)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_battery_source)

        setupTitleBar()
        addSteps()
        setupViewPager()
    }

    private fun addSteps() {
        steps.add(InstallBackplateBatteryStepOneFragment.create())
        steps.add(InstallBackplateBatteryStepTwoFragment.create())
    }

    private fun setupTitleBar() {
        removeAllMenu()
        addTextMenu(skipMenuId, R.string.system_skip, skipTextSize, R.color.color_242424_50)

        titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(resources.getDimension(R.dimen.layout_margin_27dp).roundToInt(), 0, 0, 0)
        setNavigationIcon(R.drawable.ic_back)
        title = getString(R.string.doorbell_install_the_backplate)
    }

    private fun setupViewPager() {
        viewPager.adapter = BatteryStepAdapter(this, steps)
        // Swiping is off, so pages change only through onNextStep and the back handlers.
        viewPager.isUserInputEnabled = false
    }

    override fun onNextStep() {
        // With two steps, from page 0 the check is 0 + 1 > 2, which is false, so the pager moves
        // to page 1.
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
