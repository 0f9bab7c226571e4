/*
 * Shows a camera's face album as three tabbed pages that share one frame, plus an edit mode for
 * selecting and saving faces from the first page. onCreate gives all three fragments the same uid
 * bundle, puts the faces page in the frame and adds the tagged and untagged pages hidden, then tab
 * changes show one page and hide the others. Edit mode swaps the header layouts and pins an
 * inflated download bar to the bottom. The public updateSelectedCount takes a count of selected
 * photos, enables the download button and flips the select-all texts. Results from the face tag
 * screens reload both tag lists.
 */
package com.dorvania.yicamera.activity.album

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.dorvania.yicamera.R
import com.dorvania.yicamera.fragment.FaceListFragment
import com.dorvania.yicamera.fragment.FaceTaggedListFragment
import com.dorvania.yicamera.fragment.FaceUnTaggedListFragment
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.DisplayUtil
import com.google.android.material.tabs.TabLayout
import com.syvolin.base.ui.BaseActivity
import kotlinx.android.synthetic.main.activity_faces_album.*

class FaceAlbumActivity : BaseActivity(), View.OnClickListener {
    // The download bar is inflated once and is added to or removed from albumLayout each time edit
    // mode changes.
    private var downloadBar: View? = null
    private var downloadButton: View? = null
    private lateinit var albumFragment: FaceListFragment
    private val taggedFragment = FaceTaggedListFragment()
    private val untaggedFragment = FaceUnTaggedListFragment()
    // Holds the select-all toggle; exitEditMode resets it and updateSelectedCount sets or clears
    // it, so the next click inverts what the header shows.
    private var allSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faces_album)

        intent.getBooleanExtra("IS_VIDEO", false)
        val uid = intent.getStringExtra("uid")
        albumFragment = FaceListFragment()
        val bundle = Bundle()
        // One bundle carrying the uid is shared as arguments by all three pages.
        bundle.putString("uid", uid)
        albumFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        // replace makes the faces page the visible one, and the pages added after it stay hidden
        // until their tab is chosen.
        transaction.replace(R.id.albumFrame, albumFragment)
        // The camera's named faces (tags) and the faces not named yet, behind the second and third
        // tab.
        for (page in listOf(taggedFragment, untaggedFragment)) {
            page.arguments = bundle
            transaction.add(R.id.albumFrame, page).hide(page)
        }
        transaction.commit()
        // Tabs are added in the same order as the pages listed in showPage, so tab positions 0, 1
        // and 2 map to the faces, tagged and untagged pages.
        for (title in intArrayOf(R.string.face_album_faces, R.string.face_album_tagged, R.string.face_album_untagged)) {
            albumTabs.addTab(albumTabs.newTab().setText(title))
        }
        albumTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // The bar is inflated with no parent, and its layout params are supplied when
        // enterEditMode adds it.
        downloadBar = LayoutInflater.from(this).inflate(R.layout.album_download, null)
        downloadButton = downloadBar?.findViewById<View>(R.id.albumDownload)

        imageBack.setOnClickListener(this)
        imageEdit.setOnClickListener(this)
        albumCancel.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        downloadButton?.isEnabled = false
        albumAllChoose.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    /** Only the faces page is edited and saved, so its edit button shows with it alone. */
    private fun showPage(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        listOf(albumFragment, taggedFragment, untaggedFragment).forEachIndexed { i, page ->
            if (i == position) transaction.show(page) else transaction.hide(page)
        }
        transaction.commit()
        imageEdit.visibility = if (position == 0) View.VISIBLE else View.GONE
    }

    /**
     * The face tag screen that the tagged (10003) or untagged (10004) list opened has changed the
     * tags: both lists are read again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && (requestCode == 10003 || requestCode == 10004)) {
            taggedFragment.loadFaceTags()
            untaggedFragment.loadFaceImages()
        }
    }

    // While the edit header is showing, back only leaves edit mode; otherwise it closes the
    // screen.
    override fun onBackPressed() {
        if (titleLayoutEdit.visibility == View.VISIBLE) {
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when {
            v == imageBack -> onBackPressed()
            v == imageEdit -> enterEditMode()
            v == albumCancel -> exitEditMode()
            v == downloadButton -> albumFragment.saveSelectedData()
            v == albumAllChoose -> {
                // Each click flips the flag and passes the new value to the faces page.
                allSelected = !allSelected
                albumFragment.selectAllPhotos(allSelected)
            }
        }
    }

    private fun enterEditMode() {
        // imageEdit stays disabled while editing, so the bar is not added a second time; addView
        // throws for a view that already has a parent.
        imageEdit.isEnabled = false
        albumAllChoose.isEnabled = true
        titleLayoutShow.visibility = View.GONE
        titleLayoutEdit.visibility = View.VISIBLE

        // The bar is 45dp tall and aligned to the bottom of albumLayout, and exitEditMode removes
        // it again.
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(45f))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        albumLayout.addView(downloadBar, params)
        albumFragment.setSelectMode(true)
        // Download stays disabled until updateSelectedCount receives a count above zero.
        downloadButton?.isEnabled = false
    }

    fun exitEditMode() {
        allSelected = false
        albumTitle.setText(R.string.album_choose)
        albumAllChoose.setText(R.string.alert_selecte_allSelected)
        imageEdit.isEnabled = true
        albumAllChoose.isEnabled = false
        titleLayoutShow.visibility = View.VISIBLE
        titleLayoutEdit.visibility = View.GONE
        albumLayout.removeView(downloadBar)
        albumFragment.setSelectMode(false)
    }

    fun updateSelectedCount(count: Int) {
        // Negative counts are clamped to 0, which shows the plain title and disables download.
        var count = count
        if (count < 0) {
            count = 0
        }
        var selectedTitle = getString(R.string.album_choose)
        var photoCount = 0
        if (count > 0) {
            // The album's photo count is read only when something is selected, so with count 0 the
            // all-selected branch can never match.
            photoCount = AlbumUtil.getInstance().photoCount

            selectedTitle = String.format(getString(R.string.album_choose_photo_num), count)
            downloadButton?.isEnabled = true
        } else {
            downloadButton?.isEnabled = false
            selectedTitle = getString(R.string.album_choose)
        }
        // Every photo selected: switch the header to the "select none" state
        if (count > 0 && count == photoCount) {
            albumTitle.setText(R.string.alert_select_all)
            albumAllChoose.setText(R.string.alert_select_none)
            allSelected = true
        } else {
            if (allSelected) {
                allSelected = false
                albumAllChoose.setText(R.string.alert_selecte_allSelected)
            }
            albumTitle.text = selectedTitle
        }
    }
}
