/*
 * Hosts a three-page wizard (TakePictureFragment, RingChimeFragment, ChimeWiringFragment) in a
 * ViewPager2 with swiping turned off, and serves as the WiringStepListener for those pages. Pages
 * call goNext to move forward. RingChimeFragment writes chimeRings, which ChimeWiringFragment
 * later reads. Back and the navigation icon step back one page, or finish with RESULT_CANCELED
 * from the first page. The Skip menu item finishes with RESULT_OK.
 */
package com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.mechanical

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity
import kotlinx.android.synthetic.main.activity_mechanical_chime.*
import kotlin.math.roundToInt

class MechanicalChimeActivity : SimpleBarRootActivity(), WiringStepListener {

    /**
     * Id given to the Skip text menu item and matched in onMenuItemClick.
     */
    private val skipMenuId = 10002
    private val skipTextSize = 14f
    /**
     * Filled in parallel with titles, so each page index is also the index of its title.
     */
    private val pages: ArrayList<Fragment> = arrayListOf()
    private val titles: ArrayList<String> = arrayListOf()
    /**
     * Stays true until the user answers on the ring-chime page.
     */
    private var chimeRings = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mechanical_chime)
        initTitleBar()
        // Must run before initViewPager, because the adapter takes the pages list and
        // onPageSelected indexes titles.
        initFragments()
        initViewPager()
    }

    private fun initTitleBar() {
        removeAllMenu()
        addTextMenu(skipMenuId, R.string.system_skip, skipTextSize, R.color.color_242424_50)
        titleBar.findViewById<TextView>(R.id.tvTitle).setPadding(
            resources.getDimension(R.dimen.layout_margin_27dp).roundToInt(),
            0,
            0,
            0
        )
        setNavigationIcon(R.drawable.ic_back)
        setTitle(getString(R.string.doorbell_mechanical_wiring_preparation))
    }

    private fun initFragments() {
        pages.add(TakePictureFragment.newInstance())
        titles.add(getString(R.string.doorbell_mechanical_wiring_preparation))

        pages.add(RingChimeFragment.newInstance())
        titles.add(getString(R.string.doorbell_mechanical_wiring_preparation))

        pages.add(ChimeWiringFragment.newInstance())
        titles.add(getString(R.string.doorbell_mechanical_chime_wiring))
    }

    private fun initViewPager() {
        mechanicalChimeViewPager.adapter = WiringPagerAdapter(this, pages)
        // Pages change only through goNext or back, so the ring-chime page's rule that an answer
        // must be picked cannot be skipped by swiping.
        mechanicalChimeViewPager.isUserInputEnabled = false
        mechanicalChimeViewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // For example, position 2 gives the chime-wiring title, while positions 0 and 1
                // share the preparation title.
                setTitle(titles[position])
            }
        })
    }

    override fun onBackPressed() {
        if (mechanicalChimeViewPager.currentItem == 0) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            // Same step-back logic as onNavigationIconClick, so the hardware back key and the
            // toolbar icon behave the same way.
            mechanicalChimeViewPager.setCurrentItem(mechanicalChimeViewPager.currentItem - 1)
        }
    }

    override fun onNavigationIconClick(view: View?) {
        if (mechanicalChimeViewPager.currentItem == 0) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else {
            mechanicalChimeViewPager.setCurrentItem(mechanicalChimeViewPager.currentItem - 1)
        }
    }

    override fun onMenuItemClick(v: View?) {
        super.onMenuItemClick(v)

        // Only the Skip item ends the flow here, and it counts as success with RESULT_OK.
        if (v != null && v.id == skipMenuId) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun shouldRingChime(): Boolean {
        return chimeRings
    }

    override fun setChimeRings(chimeRings: Boolean) {
        this.chimeRings = chimeRings
    }

    override fun goNext() {
        // With three pages, moving from page 0 goes to 1 and from page 1 goes to 2.
        if (mechanicalChimeViewPager.currentItem + 1 > pages.size) {
            finish()
        } else {
            mechanicalChimeViewPager.setCurrentItem(mechanicalChimeViewPager.currentItem + 1)
        }
    }
}
