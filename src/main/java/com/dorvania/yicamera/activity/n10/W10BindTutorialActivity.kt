/*
 * Walks the user through a fixed three-page picture tutorial in a ViewPager, with a step counter,
 * a hint line and a Next button whose label changes per page. Three parallel arrays give each
 * page's button text, hint text and image, and initView turns the image array into the page views
 * that the inner adapter serves. The page-change listener keeps the labels in step with the
 * current page. Next, Back and the toolbar arrow move one page forward or back, and close the
 * screen past either end.
 */
package com.dorvania.yicamera.activity.n10

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class W10BindTutorialActivity : SimpleBarRootActivity() {

    private var viewPager: ViewPager? = null
    private var guideText: TextView? = null
    private var stepText: TextView? = null
    private var nextButton: Button? = null
    private var pages: MutableList<View>? = null
    /**
     * buttonTexts, hintTexts and imageIds are indexed by page position and must stay the same
     * length; imageIds also sets the page count.
     */
    private var buttonTexts: IntArray? = null
    private var hintTexts: IntArray? = null
    private var imageIds: IntArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_w10_bind_tutorial)
        setTitle(R.string.pairing_step_bindHint)
        buttonTexts = intArrayOf(R.string.system_next, R.string.system_next, R.string.finish)
        hintTexts = intArrayOf(R.string.pairing_step_installBattery, R.string.pairing_step_batteryCam01, R.string.pairing_step_batteryCam02)
        imageIds = intArrayOf(R.drawable.bg_w10_bind_one, R.drawable.bg_w10_bind_two, R.drawable.bg_w10_bind_three)
        nextButton = findView(R.id.btn_next) as Button?
        nextButton!!.setText(R.string.system_next)
        nextButton!!.setOnClickListener(this)
        guideText = findView(R.id.tvW10Guide) as TextView?
        stepText = findView(R.id.tvStep) as TextView?
        stepText!!.visibility = View.VISIBLE
        // onPageSelected is not fired for the starting page, so the counter for the first page is
        // set here, giving 1 of 3.
        stepText!!.text = getString(R.string.pairing_step_batteryCam03, 1, imageIds!!.size)
        viewPager = findView(R.id.viewPager) as ViewPager?
        viewPager!!.addOnPageChangeListener(pageChangeListener)
        // Pages must exist before the adapter is attached, since getCount and instantiateItem read
        // them.
        initView()
        viewPager!!.adapter = TutorialPageAdapter()
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // Position is zero-based, so the second page (position 1) shows step 2 of 3.
            stepText!!.text = getString(R.string.pairing_step_batteryCam03, position + 1, imageIds!!.size)
            nextButton!!.setText(buttonTexts!![position])
            guideText!!.setText(hintTexts!![position])
        }
    }

    private fun showPreviousPage() {
        if (viewPager!!.currentItem == 0) {
            finish()
        } else {
            viewPager!!.setCurrentItem(viewPager!!.currentItem - 1)
        }
    }

    private fun showNextPage() {
        // With three pages the last index is 2; pressing Next there closes the tutorial instead of
        // advancing, matching its finish label.
        if (viewPager!!.currentItem == pages!!.size - 1) {
            finish()
        } else {
            viewPager!!.setCurrentItem(viewPager!!.currentItem + 1)
        }
    }

    private fun initView() {
        pages = ArrayList()
        for (imageID in imageIds!!) {
            // Each page is a vertically centred wrapper holding one full-width image.
            val lLayoutParent = LinearLayout(this.applicationContext)
            lLayoutParent.gravity = Gravity.CENTER_VERTICAL
            val imageView = ImageView(this.applicationContext)
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            imageView.layoutParams = params
            imageView.setImageResource(imageID)
            lLayoutParent.addView(imageView)
            pages!!.add(lLayoutParent)
        }
    }

    override fun onBackPressed() {
        showPreviousPage()
    }

    override fun onNavigationIconClick(v: View) {
        showPreviousPage()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_next -> showNextPage()
        }
    }

    private inner class TutorialPageAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return if (pages == null) 0 else pages!!.size;
        }

        /**
         * Hands the prebuilt view for this position to the pager and returns the view itself as
         * the page key, which isViewFromObject compares by identity.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages!![position])
            return pages!![position]
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
