/*
 * Hosts the wiring preparation as a two-page ViewPager2 that the user cannot swipe, so pages
 * change only through code here. The preparation page advances through onNextStep. Both the
 * toolbar back icon and the system back move back one page, or cancel the flow from the first
 * page. The skip text menu ends the flow with RESULT_OK.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

import kotlin.math.roundToInt

class WiringPrepareActivity : SimpleBarRootActivity(), WiringStepListener {

    private val skipTextSize = 14f
    /**
     * Id given to the skip text menu; onMenuItemClick compares the clicked view's id against it.
     */
    private val skipMenuId = 10002

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wiring_prepare)
        addTextMenu(skipMenuId, R.string.system_skip, skipTextSize, R.color.color_242424_50)
        // Left padding comes from a dimension resource, rounded from the float pixel value that
        // getDimension returns.
        titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(resources.getDimension(R.dimen.layout_margin_27dp).roundToInt(), 0, 0, 0)
        setNavigationIcon(R.drawable.ic_back)
        setTitle(getString(R.string.doorbell_wiring_preparation))
        findViewById<ViewPager2>(R.id.wiringPaperViewPager).adapter = WiringPagerAdapter(this)
        findViewById<ViewPager2>(R.id.wiringPaperViewPager).isUserInputEnabled = false
    }

    override fun onMenuItemClick(view: View?) {
        super.onMenuItemClick(view)
        if (view?.id == skipMenuId) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onNavigationIconClick(view: View?) {
        val viewPager = findViewById<ViewPager2>(R.id.wiringPaperViewPager)
        // The first page has nothing before it, so going back there cancels the whole flow.
        if (viewPager.currentItem == 0) {
            setResult(RESULT_CANCELED)
            finish()
        }
        else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun onBackPressed() {
        val viewPager = findViewById<ViewPager2>(R.id.wiringPaperViewPager)
        if (viewPager.currentItem == 0) {
            setResult(RESULT_CANCELED)
            finish()
        }
        else {
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    override fun onNextStep() {
        // From page 0 the sum is 1, which is not above 2, so the pager moves on to page 1.
        if (findViewById<ViewPager2>(R.id.wiringPaperViewPager).currentItem + 1 > 2) {
            finish()
        }
        else {
            findViewById<ViewPager2>(R.id.wiringPaperViewPager).currentItem =
                findViewById<ViewPager2>(R.id.wiringPaperViewPager).currentItem + 1
        }
    }
}
