/*
 * Shows one page and tab for each of the account's own face-recognition cameras, plus a first page
 * for all products, and runs an edit mode where faces on the current page can be chosen and saved.
 * onCreate builds deviceList, wires the click listeners and then builds one FaceManageFragment and
 * one custom tab per entry. The pager and tab listeners keep currentPosition in step with the
 * shown page. Edit mode locks paging and swaps the title bars, and updateSelection rewrites the
 * title and the select-all label from the current page's counts. deviceList and fragments run in
 * parallel by index, and currentPosition indexes both.
 */
package com.dorvania.yicamera.activity.album

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.alert.Alert
import com.dorvania.yicamera.alert.AlertRepository
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.fragment.FaceManageFragment
import com.dorvania.yicamera.view.ScrollableViewPager
import com.google.android.material.tabs.TabLayout
import com.syvolin.base.ui.BaseActivity
import com.uber.autodispose.AutoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FaceManageActivity : BaseActivity(), View.OnClickListener {

    private var viewPager: ScrollableViewPager? = null
    /**
     * While true, tab taps and page selections are ignored, and the pager is made unscrollable.
     */
    private var isEditMode = false
    /**
     * Tracks whether the select-all label reads "select none"; updateSelection sets it only when
     * the chosen count equals the current page's faceCount.
     */
    private var allSelected = false
    /**
     * Index into deviceList and fragments; it stays 0, the all-products page, when no entry's uid
     * matches the "uid" extra.
     */
    private var currentPosition = 0
    /**
     * Pairs of (tab title, camera uid); entry 0 is all products, with uid "".
     */
    private var deviceList: MutableList<Pair<String, String>> = ArrayList()
    private val fragments: MutableList<FaceManageFragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_manage)
        // A null extra matches no entry, because no uid in deviceList is null, so paging starts at
        // 0.
        val initialUid = intent.getStringExtra("uid")
        // Must run before initViewPager, which builds pages and tabs from deviceList; the alert
        // callback below also indexes deviceList by fragment index.
        loadDevices()
        initUI()
        initViewPager(initialUid)
        // The face lists read the alert table: the account's alerts of the week are fetched into
        // it first (as the alert list does), then each page shown lists its faces again.
        AlertRepository.queryAlerts(UserManager.getInstance().user.userId, "", Alert.getQueryStartTime(), System.currentTimeMillis())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<List<Alert>>(scopeProvider))
            .subscribe({ fragments.forEachIndexed { i, page -> if (page.view != null) page.loadFaces(deviceList[i].second) } }, { })
    }

    /**
     * Keeps the order of DeviceManager's copy and drops cameras without face recognition and
     * shared ones: for four cameras, one shared and one without the feature, the list holds 3
     * entries.
     */
    private fun loadDevices() {
        deviceList = mutableListOf()
        deviceList.clear()
        deviceList.add(0, Pair(getString(R.string.alert_type_allProducts), ""))
        val devices = mutableListOf<DeviceInfo>()
        val allDevices = DeviceManager.getInstance().deviceListCopy
        allDevices.forEach {
            if (it.hasFaceRecognition() && !it.isShared()) {
                devices.add(it)
            }
        }
        devices.forEach {
            deviceList.add(Pair(it.nickName, it.uid))
        }
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.imageBack).setOnClickListener(this)
        findViewById<ImageView>(R.id.imageEdit).setOnClickListener(this)
        findViewById<TextView>(R.id.albumCancel).setOnClickListener(this)
        findViewById<TextView>(R.id.albumAllChoose).setOnClickListener(this)
        findViewById<ImageView>(R.id.albumDownload).setOnClickListener(this)
        findViewById<TextView>(R.id.tvFaceAlbum).setOnClickListener(this)
    }

    /**
     * Builds each page with its tab and picks the starting page, then hooks the pager and tab
     * listeners so each side moves the other.
     */
    private fun initViewPager(initialUid: String?) {
        viewPager = findView(R.id.scrollableViewPager)
        isEditMode = false

        fragments.clear()
        for (index in deviceList.indices) {
            val fragment = FaceManageFragment()
            val bundle = Bundle()
            // Each page learns its camera only from this argument; "" is passed for the
            // all-products page.
            bundle.putString("uid", deviceList[index].second)
            fragment.arguments = bundle
            fragments.add(fragment)

            val tab = findViewById<TabLayout>(R.id.tabLayout).newTab()
            val tabView = LayoutInflater.from(this).inflate(R.layout.face_tab, null)
            val textView = tabView.findViewById<TextView>(R.id.face_tab_title)
            textView.text = deviceList[index].first
            tab.customView = tabView
            findViewById<TabLayout>(R.id.tabLayout).addTab(tab)

            if (deviceList[index].second == initialUid) {
                currentPosition = index
            }
        }

        viewPager?.adapter = object : androidx.fragment.app.FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getPageTitle(position: Int): CharSequence = deviceList[position].first

            // Always recreate pages when the data set changes
            override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE
        }

        // On a new page, the tab at the old currentPosition is reset (indicator hidden, grey
        // title) before currentPosition moves, and the new tab is then highlighted.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // The bounds check keeps the fragments lookups below in range.
                if (!isEditMode && position >= 0 && position < fragments.size) {
                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)
                        ?.customView
                        ?.run { findViewById<View>(R.id.face_tab_indicate)?.visibility = View.INVISIBLE }
                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)
                        ?.customView
                        ?.run {
                            findViewById<TextView>(R.id.face_tab_title)?.setTextColor(
                                this@FaceManageActivity.resources.getColor(
                                    R.color.color_80323643
                                )
                            )
                        }

                    fragments[position].scheduleRefresh()

                    // Must be set before updateSelection, which reads faceCount from
                    // fragments[currentPosition].
                    currentPosition = position

                    // The selection title is refreshed only while the edit title bar is shown.
                    if (findViewById<RelativeLayout>(R.id.titleLayoutEdit).visibility == View.VISIBLE) {
                        updateSelection(fragments[position].getSelectedCount())
                    }

                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)
                        ?.customView?.run {
                        findViewById<View>(R.id.face_tab_indicate)?.visibility = View.VISIBLE
                    }
                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)
                        ?.customView
                        ?.run {
                            findViewById<TextView>(R.id.face_tab_title)?.setTextColor(
                                this@FaceManageActivity.resources.getColor(
                                    R.color.color_242424
                                )
                            )
                        }
                    // Moves the tab strip to match a swipe without animating.
                    findViewById<TabLayout>(R.id.tabLayout).setScrollPosition(
                        position,
                        0.0f,
                        false
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // A tab tap only moves the pager, and the resulting onPageSelected does the restyling.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                handleTabChange(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                handleTabChange(tab)
            }
        })

        findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_SCROLLABLE
        viewPager?.setScrollable(true)
        // The starting tab is then styled directly rather than left to onPageSelected.
        viewPager?.currentItem = currentPosition
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)?.customView?.run {
            findViewById<View>(R.id.face_tab_indicate)?.visibility = View.VISIBLE
        }
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(currentPosition)?.customView?.run {
            findViewById<TextView>(R.id.face_tab_title)
                ?.setTextColor(this@FaceManageActivity.resources.getColor(R.color.color_242424))
        }
    }

    /**
     * A null tab falls back to currentPosition, so nothing moves; the pager is set only when the
     * index differs.
     */
    fun handleTabChange(tab: TabLayout.Tab?) {
        if (isEditMode) {
            return
        }

        val nextIndex = tab?.position ?: currentPosition
        if (nextIndex != currentPosition) {
            viewPager?.currentItem = nextIndex
        }
    }

    /**
     * Negative counts become 0. With 5 faces on the page, a count of 5 gives the formatted title,
     * enables download and sets "select none" with allSelected true; a count of 3 gives "select
     * all" and allSelected false.
     */
    fun updateSelection(chooseCount: Int) {
        val safeCount = when {
            chooseCount < 0 -> 0
            else -> chooseCount
        }

        var totalCount = 0
        val title = when {
            safeCount > 0 -> {
                // totalCount is read only when safeCount > 0, so a count of 0 never reaches the
                // all-selected branch, even on a page with no faces.
                totalCount = fragments[currentPosition].faceCount
                findViewById<ImageView>(R.id.albumDownload).isEnabled = true
                String.format(getString(R.string.album_choose_photo_num), safeCount)
            }

            else -> {
                findViewById<ImageView>(R.id.albumDownload).isEnabled = false
                getString(R.string.album_choose)
            }
        }

        if (safeCount > 0 && safeCount == totalCount) {
            findViewById<TextView>(R.id.albumAllChoose).setText(R.string.alert_select_none)
            allSelected = true
        } else {
            if (allSelected) {
                allSelected = false
            }
            findViewById<TextView>(R.id.albumAllChoose).setText(R.string.alert_select_all)
        }
        findViewById<TextView>(R.id.albumTitle).text = title
    }

    /**
     * Logs the event, locks paging, swaps the title bars, shows the download bar, resets the title
     * to zero chosen and puts every page in select mode.
     */
    fun enterEditMode() {
        val hashMap = HashMap<String, String>()
        StatisticHelper.onEvent(this, "Message_facemanage_choose_Click", hashMap)
        isEditMode = true
        viewPager?.setScrollable(false)
        findViewById<RelativeLayout>(R.id.titleLayoutShow).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.titleLayoutEdit).visibility = View.VISIBLE
        findViewById<View>(R.id.faceDownload).visibility = View.VISIBLE
        updateSelection(0)
        fragments.forEach {
            it.setSelectMode(true)
        }
    }

    /**
     * allSelected is left as it is; the updateSelection(0) in the next enterEditMode sets it back
     * to false.
     */
    fun exitEditMode() {
        isEditMode = false
        viewPager?.setScrollable(true)
        findViewById<RelativeLayout>(R.id.titleLayoutShow).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.titleLayoutEdit).visibility = View.GONE
        findViewById<View>(R.id.faceDownload).visibility = View.GONE
        fragments.forEach {
            it.setSelectMode(false)
        }
    }

    /**
     * Flips the flag, rewrites label and title from the page's faceCount, and then tells the page
     * to select all or none. On a page with 0 faces the flag flips to true, but updateSelection(0)
     * sets it back to false with "select all", so selectAll gets false.
     */
    fun toggleAllChoose() {
        allSelected = !allSelected
        when {
            allSelected -> {
                findViewById<TextView>(R.id.albumAllChoose).setText(R.string.alert_select_none)
                val faceCount = fragments[currentPosition].faceCount
                updateSelection(faceCount)
            }

            else -> {
                findViewById<TextView>(R.id.albumAllChoose).setText(R.string.alert_select_all)
                updateSelection(0)
            }
        }
        fragments[currentPosition].selectAll(allSelected)
    }

    /**
     * Logs the event and leaves the saving to the current page, which knows its own selection.
     */
    fun downloadFaces() {
        val hashMap = HashMap<String, String>()
        StatisticHelper.onEvent(this, "Message_facemanage_download_Click", hashMap)
        fragments[currentPosition].saveSelectedFaces()
    }

    /**
     * In edit mode, back leaves edit mode instead of closing; edit mode is judged here by the edit
     * bar's visibility.
     */
    override fun onBackPressed() {
        if (findViewById<RelativeLayout>(R.id.titleLayoutEdit).visibility == View.VISIBLE) {
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Matches the clicked view against each view looked up again by id; a view matching none of
     * them does nothing.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ImageView>(R.id.imageBack) -> onBackPressed()
            findViewById<ImageView>(R.id.imageEdit) -> enterEditMode()
            findViewById<TextView>(R.id.albumCancel) -> exitEditMode()
            findViewById<TextView>(R.id.albumAllChoose) -> toggleAllChoose()
            findViewById<ImageView>(R.id.albumDownload) -> downloadFaces()
            // The face album of the tab's camera ("" on the all-products tab).
            findViewById<TextView>(R.id.tvFaceAlbum) -> startActivity(Intent(this, FaceAlbumActivity::class.java)
                .putExtra("uid", deviceList[currentPosition].second))
            else -> {}
        }
    }
}
