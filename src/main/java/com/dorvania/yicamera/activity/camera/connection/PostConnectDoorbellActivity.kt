/*
 * Runs a doorbell post-connection walkthrough in a ViewPager2 filled by PostConnectPagerAdapter,
 * with swiping turned off so pages change only through goNext, the back press or the navigation
 * icon. goNext comes from PostConnectNavigator and moves one page forward. A page-change callback
 * rebuilds the title bar on every page change. Page 0 gets the preparation header with its
 * skip-setup item, and later pages get a plain skip item and a narrower title inset. Stepping back
 * from page 0, or tapping either menu item, finishes the activity.
 */
package com.dorvania.yicamera.activity.camera.connection

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.pager.PostConnectNavigator
import com.dorvania.yicamera.activity.camera.pager.PostConnectPagerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity

import kotlin.math.roundToInt

class PostConnectDoorbellActivity : SimpleBarRootActivity(), PostConnectNavigator {
    /**
     * Both ids end the activity in onMenuItemClick; they differ only in which page header adds
     * them and with what label and colour.
     */
    private val skipMenuId = 10001
    private val doneMenuId = 10002
    private val skipTextSize = 14f

    override fun goNext() {
        // Finishes only when currentItem + 1 exceeds 4, that is from an index of 4 or more; for
        // indexes 0 to 3 it sets the next index instead.
        if (findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem + 1 > 4)
            finish()
        else findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem =
            findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem + 1
    }

    /**
     * Same rule as onNavigationIconClick: on page 0 the activity closes, on any later page it
     * steps back one page instead of leaving.
     */
    override fun onBackPressed() {
        if (findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem == 0)
            finish()
        else findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem =
            findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem - 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_connect_doorbell)
        setupPreparationHeader()
        findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).adapter =
            PostConnectPagerAdapter(this)
        // With user input off, the page index changes only through the methods here, so the header
        // callback below sees every move.
        findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).isUserInputEnabled = false
        findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page after the first gets the same header: skip text under doneMenuId, the
                // navigation icon shown and a 27dp title inset.
                if (position > 0) {
                    // Clearing first keeps the page-0 skip-setup item from staying next to the new
                    // one.
                    removeAllMenu()
                    addTextMenu(
                        doneMenuId,
                        R.string.system_skip,
                        skipTextSize,
                        R.color.color_242424_50
                    )
                    hideNavigationIcon(false)
                    titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(
                        resources.getDimension(R.dimen.layout_margin_27dp).roundToInt(), 0, 0, 0
                    )
                } else {
                    setupPreparationHeader()
                }
                setTitleForPage(position)
            }
        })
    }

    override fun onNavigationIconClick(view: View?) {
        if (findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem == 0)
            finish()
        else findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem =
            findViewById<ViewPager2>(R.id.postConnectDoorbellViewPager).currentItem - 1
    }

    /**
     * Pages 0 and 1 get "Preparation" and page 3 "Power Source". Page 2 matches neither branch and
     * keeps the title already set. Coming forward from page 1 that is "Preparation", and stepping
     * back from page 3 it stays "Power Source".
     */
    private fun setTitleForPage(position: Int) {
        if (position < 2) {
            setTitle("Preparation")
        } else if (position > 2) {
            setTitle("Power Source")
        }
    }

    /**
     * Runs from onCreate and whenever page 0 is selected. It hides the navigation icon while still
     * assigning its drawable, and uses a wider 126dp title inset than later pages.
     */
    private fun setupPreparationHeader() {
        removeAllMenu()
        setTitle("Preparation")
        hideNavigationIcon(true)
        setNavigationIcon(R.drawable.ic_back)
        addTextMenu(
            skipMenuId,
            R.string.doorbell_onboarding_skip_setup,
            skipTextSize,
            R.color.color_00BAAD
        )
        titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(
            resources.getDimension(R.dimen.layout_margin_126dp).roundToInt(), 0, 0, 0
        )
    }

    /**
     * Any other item reaches only the base handler called above.
     */
    override fun onMenuItemClick(item: View?) {
        super.onMenuItemClick(item)
        if (item?.id == skipMenuId)
            finish()
        else if (item?.id == doneMenuId)
            finish()
    }

}
