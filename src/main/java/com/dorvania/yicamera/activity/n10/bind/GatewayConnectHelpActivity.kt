/*
 * Runs a three-page help walkthrough in a ViewPager, shown under the pairing-failed-help title.
 * initView builds the pages into a shared list, the inner adapter serves those same View objects,
 * and the page-change listener sets the button label, style and enabled state for each position.
 * On the last page the button stays disabled until the power-light toggle is selected, and
 * pressing it there returns RESULT_OK. Back and the navigation icon step backward and finish from
 * the first page. The power-light frame animation starts when the third page is instantiated and
 * stops when that page is destroyed or the activity is destroyed.
 */
package com.dorvania.yicamera.activity.n10.bind

import android.app.Activity
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.syvolin.base.ui.SimpleBarRootActivity

class GatewayConnectHelpActivity : SimpleBarRootActivity() {

    private lateinit var pages: MutableList<View>
    /**
     * Drawable of the third page's power-light image; it is set and started in instantiateItem,
     * then stopped and cleared in destroyItem and onDestroy.
     */
    private var animation: AnimationDrawable? = null
    private lateinit var powerLightView: TextView
    private var powerLightImage: ImageView? = null

    private lateinit var nextButton: Button
    private lateinit var pager: ViewPager

    /**
     * Button label per page index, so it needs one entry per page: "next" for pages 0 and 1,
     * "retry" for page 2.
     */
    private lateinit var stepTextIds: IntArray

    /**
     * From page 0 this finishes without setting a result, so the caller sees the default result;
     * otherwise it moves one page back.
     */
    private fun goBack() {
        if (pager!!.currentItem == 0) {
            finish()
        } else {
            pager!!.currentItem = pager!!.currentItem - 1
        }

    }

    /**
     * With three pages, only index 2 finishes with RESULT_OK; earlier pages just advance.
     */
    private fun goNext() {

        if (pager!!.currentItem == pages!!.size - 1) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            pager!!.currentItem = pager!!.currentItem + 1
        }

    }


    /**
     * The order of the adds fixes each page's position, which the adapter and the position == 2
     * checks depend on. The page texts are parsed from HTML string resources.
     */
    private fun initView() {
        pages = ArrayList()
        val page1 = View.inflate(this, R.layout.activity_gateway_connect_help_item_1, null)
        val view1 = page1.findViewById<View>(R.id.bing_fail_help_1) as TextView
        view1.text = Html.fromHtml(getString(R.string.pairing_step_light02))
        val page2 = View.inflate(this, R.layout.activity_gateway_connect_help_item_2, null)
        val view2 = page2.findViewById<View>(R.id.bing_fail_help_2) as TextView
        view2.text = Html.fromHtml(getString(R.string.pairing_step_devicePhoneRouter))
        val page3 = View.inflate(this, R.layout.activity_gateway_connect_help_item_3, null)
        val view3 = page3.findViewById<View>(R.id.bing_fail_help_3) as TextView
        view3.text = Html.fromHtml(getString(R.string.pairing_step_light01))
        // Kept so the adapter can reach the third page's animation without looking it up again.
        powerLightImage = page3.findViewById<View>(R.id.ivPowerLight) as ImageView?
        pages.add(page1)
        pages.add(page2)
        pages.add(page3)
    }

    override fun onBackPressed() {
        goBack()
    }

    /**
     * The power-light toggle flips its selected state and switches the button between the enabled
     * filled style and the disabled grey stroke style, matching the last-page branch of the
     * listener.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_next) {
            goNext()
        } else if (v.id == R.id.tvPowerLight) {
            if (powerLightView.isSelected) {
                powerLightView.isSelected = false
                nextButton.isEnabled = false
                nextButton.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                nextButton.setTextColor(resources.getColor(R.color.gray_bg))
            } else {
                powerLightView.isSelected = true
                nextButton.setBackgroundResource(R.drawable.btn_camera_green_default_style)
                nextButton.setTextColor(resources.getColor(R.color.white))
                nextButton.isEnabled = true
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_connect_help)
        this.setTitle(R.string.pairing_failed_help)
        this.stepTextIds = intArrayOf(R.string.system_next, R.string.system_next, R.string.system_retry2)
        this.nextButton = this.findView(R.id.btn_next) as Button
        // The first page's label is set here, because this code does not read stepTextIds[0] until
        // a page is selected.
        this.nextButton.setText(R.string.system_next)
        this.nextButton.setOnClickListener(this)
        powerLightView = this.findView(R.id.tvPowerLight) as TextView
        // Hidden until the last page is selected.
        powerLightView.visibility = View.GONE
        powerLightView.setOnClickListener(this)
        pager = this.findView(R.id.viewPager) as ViewPager
        pager!!.addOnPageChangeListener(pageChangeListener)
        // Runs before the adapter is set, so getCount sees the full list of pages.
        this.initView()
        pager!!.adapter = GatewayPagerAdapter()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops an animation still running if the activity is closed while the third page is
        // alive.
        if (animation != null) {
            if (animation is AnimationDrawable) {
                val animationDrawable = animation as AnimationDrawable
                animationDrawable.stop()
            }
            animation = null
        }
    }

    override fun onNavigationIconClick(view: View) {
        this.goBack()
    }

    /**
     * Called on each page change. It reads stepTextIds and pages by position, so both must have
     * the same size.
     */
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageSelected(position: Int) {
            nextButton.setText(stepTextIds[position])
            // On the last page the button is only enabled once the power light is confirmed
            if (pages.size - 1 == position) {
                // Restoring from isSelected keeps an earlier confirmation when the user leaves the
                // last page and comes back.
                powerLightView.visibility = View.VISIBLE
                if (powerLightView.isSelected) {
                    nextButton.setBackgroundResource(R.drawable.btn_camera_green_default_style)
                    nextButton.setTextColor(resources.getColor(R.color.white))
                    nextButton.isEnabled = true
                } else {
                    nextButton.isEnabled = false
                    nextButton.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                    nextButton.setTextColor(resources.getColor(R.color.gray_bg))
                }
            } else {
                // Earlier pages hide the toggle and always enable the button, whatever the toggle
                // state is.
                powerLightView.visibility = View.GONE
                nextButton.setBackgroundResource(R.drawable.btn_camera_green_stroke_style)
                nextButton.setTextColor(resources.getColor(R.color.button_green_style_normal_state_color_default))
                nextButton.isEnabled = true
            }
        }

        override fun onPageScrolled(positionViewPager: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {

        }

    }


    private inner class GatewayPagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            // Returns 0 if the adapter is queried before initView has filled the list.
            return if (::pages.isInitialized) pages.size else 0
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the page View itself as the key, so an identity check is
            // enough.
            return view === `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
            // Position 2 is the page holding powerLightImage; removing it stops and drops its
            // animation.
            if (animation != null && position == 2) {
                if (animation is AnimationDrawable) {
                    val animationDrawable = animation as AnimationDrawable
                    animationDrawable.stop()
                }
                animation = null
            }
        }

        /**
         * Reuses the prebuilt View instead of inflating a new one, so each page keeps its state
         * across re-instantiation.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(pages[position])

            if (powerLightImage != null && position == 2) {
                // Restarted each time the third page is added again.
                animation = powerLightImage!!.drawable as AnimationDrawable
                if (animation != null && animation is AnimationDrawable) {
                    val animationDrawable = animation as AnimationDrawable
                    animationDrawable.start()
                }
            }
            return pages[position]

        }

    }
}
