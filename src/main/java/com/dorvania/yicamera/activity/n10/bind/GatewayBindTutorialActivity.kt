/*
 * Shows the gateway pairing tutorial and routes the user on to NSDActivity or to the system Wi-Fi
 * settings. Connectivity is checked once at creation: on Wi-Fi there is a single LAN-cable page,
 * otherwise a second page asks the user to join Wi-Fi. On the first page Next stays disabled until
 * the user ticks the connection toggle, and the page-change listener updates the labels, Next's
 * state and the toggle's visibility. Next opens NSDActivity in the one-page case, or moves to page
 * two and then to Wi-Fi settings in the two-page case; Back and the toolbar arrow go back a page
 * or close the screen.
 */
package com.dorvania.yicamera.activity.n10.bind

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.Html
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
import com.dorvania.yicamera.activity.n10.NSDActivity
import com.dorvania.yicamera.util.WifiAdmin
import com.syvolin.base.ui.SimpleBarRootActivity

class GatewayBindTutorialActivity : SimpleBarRootActivity() {

    private var viewPager: ViewPager? = null
    private var guideText: TextView? = null
    private var nextButton: Button? = null
    private var connectLayout: LinearLayout? = null
    private var connectIcon: ImageView? = null
    private var pages: MutableList<View>? = null
    private var buttonTexts: IntArray? = null
    private var guideTexts: IntArray? = null
    /**
     * buttonTexts, guideTexts and imageIds are parallel per-page arrays; their length, 1 or 2,
     * decides which branch showNextPage takes.
     */
    private var imageIds: IntArray? = null

    private val TAG: String = GatewayBindTutorialActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_bind_tutorial)
        setTitle(R.string.paring_n10_title)
        // Decided only here, so the number of pages stays fixed for the life of this screen even
        // if the connection changes later.
        if (isWifiConnected()) {
            buttonTexts = intArrayOf(R.string.system_next)
            guideTexts = intArrayOf(R.string.pairing_step_connectLAN)
            imageIds = intArrayOf(R.drawable.ic_n10_guide_one)
        } else {
            buttonTexts = intArrayOf(R.string.system_next, R.string.system_goConnectWifi)
            guideTexts = intArrayOf(R.string.pairing_step_connectLAN, R.string.pairing_failed_wifi4)
            imageIds = intArrayOf(R.drawable.ic_n10_guide_one, R.drawable.ic_n10_guide_two)
        }
        nextButton = findView(R.id.btn_next) as Button?
        nextButton!!.setText(R.string.system_next)
        nextButton!!.setOnClickListener(this)
        guideText = findView(R.id.tvW10Guide) as TextView?
        guideText!!.setText(R.string.pairing_step_connectLAN)
        nextButton!!.isEnabled = false
        connectLayout = findView(R.id.llConnect) as LinearLayout?
        connectIcon = findView(R.id.ivConnect) as ImageView?
        connectLayout!!.setOnClickListener(this)
        viewPager = findView(R.id.viewPager) as ViewPager?
        viewPager!!.addOnPageChangeListener(pageChangeListener)
        initView()
        viewPager!!.adapter = TutorialPageAdapter()
    }

    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            nextButton!!.setText(buttonTexts!![position])
            // Parsed as HTML, so these guide strings may carry markup.
            guideText!!.text = Html.fromHtml(getString(guideTexts!![position]))
            // On the first page Next follows the toggle state; other pages enable it.
            nextButton!!.isEnabled = position != 0 || connectIcon!!.isSelected
            onPageChanged()
            if (position == 0){
                connectLayout!!.visibility = View.VISIBLE
            }else{
                // INVISIBLE keeps the toggle's space, so the page layout does not shift between
                // pages.
                connectLayout!!.visibility = View.INVISIBLE
            }
        }
    }

    private fun onPageChanged() {
    }

    private fun showPreviousPage() {
        if (viewPager!!.currentItem == 0) {
            finish()
        } else {
            viewPager!!.setCurrentItem(viewPager!!.currentItem - 1)
        }
    }

    private fun isWifiConnected(): Boolean {
        val wifiType = WifiAdmin.getConnectivityType(this)
        // Only a WIFI connectivity type counts; any other type gives the two-page flow.
        return wifiType == WifiAdmin.ConnectivityType.WIFI;
    }

    private fun showNextPage() {
        // Two pages are shown only when the phone is not on Wi-Fi yet
        if (pages!!.size == 2) {
            if (viewPager!!.currentItem == pages!!.size - 1) {
                // On the Wi-Fi page Next opens the system Wi-Fi settings without finishing, so
                // this screen stays underneath.
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            } else {
                viewPager!!.setCurrentItem(viewPager!!.currentItem + 1)
            }
        } else {
            // One page means Wi-Fi was already connected at creation, so Next goes straight on to
            // NSDActivity.
            toActivity(NSDActivity::class.java)
        }
    }

    private fun initView() {
        pages = ArrayList()
        for (imageID in imageIds!!) {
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
            R.id.llConnect -> {
                // Flips the toggle and mirrors its state onto Next, so unticking it disables Next
                // again.
                connectIcon!!.isSelected = !connectIcon!!.isSelected
                nextButton!!.isEnabled = connectIcon!!.isSelected
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    private inner class TutorialPageAdapter : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun getCount(): Int {
            return if (pages == null) 0 else pages!!.size;
        }

        /**
         * Adds the prebuilt view for this position and returns it as its own key, matched by
         * identity in isViewFromObject.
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
