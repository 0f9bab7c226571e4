/*
 * Shows face photos drawn from cached alert records as a grid with sticky day headers, filtered by
 * a camera chosen from a dropdown popup. The hosting FaceAlbumActivity can switch it into a select
 * mode to copy chosen photos into the album directory. loadPhotos queries AlertDatabase for the
 * chosen uid, or for every device's uid when it is empty. It expands each record into one
 * FacePhotoItem per face, appends a trailing placeholder item whose header shows the photo count,
 * and starts background downloads for records whose local image is missing. photoList, selectMode,
 * selectedCount and showItemCount are shared by the click listener, the adapters and the
 * activity-facing methods, and onCreateView must fill cameraNameList before onResume indexes it
 * with selectedIndex.
 */
package com.dorvania.yicamera.fragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.album.FaceAlbumActivity
import com.dorvania.yicamera.activity.album.FaceViewerActivity
import com.dorvania.yicamera.bean.AlbumPhotoBean
import com.dorvania.yicamera.alert.Alert as AlertInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.dorvania.yicamera.db.AlertDao
import com.dorvania.yicamera.db.AlertDatabase
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.download.AlertImageLoader
import com.dorvania.yicamera.util.AlbumUtil
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.FileUtil
import com.dorvania.yicamera.util.TimeUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.view.StickyGridHeadersGridView
import com.syvolin.base.view.StickyGridHeadersSimpleAdapter
import com.syvolin.base.view.ViewPopupWindow
import com.syvolin.log.AntsLog
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit

class FaceListFragment : BaseFragment(), View.OnClickListener {

    /**
     * Uid read from the fragment arguments under "uid"; null means no camera was preselected.
     */
    private var deviceUid: String? = null
    private var gridView: StickyGridHeadersGridView? = null
    private var emptyLayout: View? = null

    /**
     * Grid items in display order; when non-empty, the last entry is a placeholder with headerId
     * 0. It stays null until loadPhotos first runs, and every !! use below relies on that having
     * happened.
     */
    private var photoList: MutableList<FacePhotoItem>? = null
    private var adapter: PhotoAdapter? = null
    /**
     * True while the activity is in select mode, where taps toggle selection instead of opening
     * the viewer.
     */
    private var selectMode: Boolean = false
    /**
     * Number of real photos currently selected, kept in step with the items' selected flags by the
     * click listener, selectAllPhotos and setSelectMode.
     */
    private var selectedCount: Int = 0

    private lateinit var cameraNickName: TextView
    private lateinit var devicesList: ListView
    private lateinit var popupDevices: ViewPopupWindow
    private lateinit var anchor: View
    /**
     * Dropdown entries as (display name, uid); index 0 is the all-cameras entry with an empty uid.
     */
    private lateinit var cameraNameList: MutableList<Pair<String, String>>

    /**
     * Index into cameraNameList of the camera whose photos are shown; it also decides which row
     * CameraAlertTypeAdapter highlights.
     */
    private var selectedIndex = 0

    private val logTag = "FaceListFragment"

    /**
     * True only when photoList ends with the placeholder item, which decides whether counts
     * subtract one for it.
     */
    private var showItemCount = true

    /**
     * Shared by every download started from loadPhotos; each finished download redraws the grid so
     * the new file is picked up.
     */
    private var imageLoadListener = object : AlertImageLoader.ImageLoadListener {
        override fun onLoadFailed() {

        }

        override fun onLoadSuccess() {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once here so that onCreateView can preselect this camera.
        deviceUid = arguments?.getString("uid")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_photo_face, null)
        gridView = view.findViewById<View>(R.id.photoGridView) as StickyGridHeadersGridView
        cameraNickName = view.findViewById(R.id.cameraNickName)
        emptyLayout = view.findViewById(R.id.photoEmptyLayout)
        gridView!!.onItemClickListener = PhotoItemClickListener()
        // Pauses Glide requests while the grid scrolls and resumes them once it is idle, so a
        // fling does not start loads for cells that only pass by.
        gridView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {}

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Glide.with(this@FaceListFragment).resumeRequests()
                } else {
                    Glide.with(this@FaceListFragment).pauseRequests()
                }
            }
        })

        anchor = view.findViewById(R.id.anchor)
        view.findViewById<View>(R.id.cameraSelect).setOnClickListener(this)
        val popView = LayoutInflater.from(activity).inflate(R.layout.alert_message_popupwindow, null)
        val contentLayout = popView.findViewById<View>(R.id.content_ll) as LinearLayout
        val params = contentLayout.layoutParams as RelativeLayout.LayoutParams
        // The popup content gets a bottom margin of DisplayUtil.navigationBarHeight.
        params.setMargins(0, 0, 0, DisplayUtil.navigationBarHeight)
        contentLayout.layoutParams = params
        devicesList = popView.findViewById(R.id.cameraTypeList)
        // The popup fills the screen, and touching its content view dismisses it through
        // DismissOnTouchListener.
        popupDevices = getPopWindowByView(popView)
        // Must fill cameraNameList before the adapter and the preselection loop below read it.
        loadCameraNameList()
        devicesList.adapter = CameraAlertTypeAdapter(activity)
        // Picking an entry reloads the grid for that uid, where an empty uid means all devices,
        // and updates the title and the highlight index.
        devicesList.setOnItemClickListener { _, _, position, _ ->
            selectedIndex = position
            loadPhotos(cameraNameList[selectedIndex].second)
            cameraNickName.text = cameraNameList[selectedIndex].first
            popupDevices.dismiss()
        }

        // Preselect the camera passed in the arguments, otherwise "all cameras"
        if (deviceUid == null) {
            selectedIndex = 0
        } else {
            // Scans the whole list; if the uid is not found, selectedIndex keeps its current
            // value, which is 0 (all cameras) on first creation.
            for ((i, e) in cameraNameList.withIndex()) {
                if (e.second == deviceUid) {
                    selectedIndex = i
                }
            }
        }
        devicesList.setSelection(selectedIndex)

        cameraNickName.text = cameraNameList[selectedIndex].first

        return view
    }

    override fun onResume() {
        super.onResume()
        AntsLog.d(logTag, "FaceListFragment onResume")
        // Skipped in select mode because loadPhotos rebuilds photoList with every selected reset
        // to false, which would drop the current selection.
        if (!selectMode) loadPhotos(cameraNameList[selectedIndex].second)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears only the counter; the items' selected flags are left as they are.
     */
    fun resetSelectedCount() {
        selectedCount = 0
    }

    /**
     * Sets every item's selected flag, including the placeholder's, but counts only real photos.
     * With 4 photos plus the placeholder, select-all gives selectedCount 4; without a placeholder
     * it equals photoList.size.
     */
    fun selectAllPhotos(isSelectAll: Boolean) {
        photoList!!.forEach { it.selected = isSelectAll }
        selectedCount = if (isSelectAll) if(showItemCount) photoList!!.size - 1 else photoList!!.size else 0
        adapter!!.notifyDataSetChanged()
        (activity as FaceAlbumActivity).updateSelectedCount(selectedCount)
        AntsLog.d(logTag, "photoAllChoose size :$selectedCount")
    }


    /**
     * Copies one face image into the album directory and asks the media scanner to index the copy.
     * The target name is the formatted creation time plus the face index, as in "<time>_2.jpg", so
     * faces from the same record get distinct files. Nothing is broadcast when AlbumUtil reports
     * the path as already saved or the copy fails.
     */
    private fun saveImageToGallery(dateCreate: Long, filePath: String, index: Int) {
        val imgDir = FileUtil.getAlbumPath() + "/"
        val imgDirFile = File(imgDir)
        if (!imgDirFile.exists())
            imgDirFile.mkdirs()
        val targetFilePath = imgDir + TimeUtil.formatFileTime(dateCreate) + "_$index" + ".jpg"
        if (!AlbumUtil.getInstance().isPhotoSaved(targetFilePath) &&
            FileUtil.copyFile(filePath, targetFilePath)
        ) {
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val contentUri = Uri.fromFile(File(targetFilePath))
            mediaScanIntent.data = contentUri
            activity?.sendBroadcast(mediaScanIntent)
        }
    }

    /**
     * Lists cameraNameList in the dropdown, drawing the entry at selectedIndex in the selected
     * color and all others in black80.
     */
    inner class CameraAlertTypeAdapter(context: Context?) : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getCount(): Int {
            return cameraNameList.size
        }

        override fun getItem(index: Int): Any {
            return cameraNameList[index]
        }

        override fun getItemId(index: Int): Long {
            return index.toLong()
        }

        override fun getView(index: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView
            val holder: ViewHolderType
            var cameraName: String? = cameraNameList[index].first
            // A recycled row reuses the holder stored in its tag; a new row caches its TextView in
            // a new holder.
            if (convertView == null) {
                holder = ViewHolderType()
                convertView = inflater.inflate(R.layout.alert_dynamic_item, null)
                holder.nicknameView = convertView!!.findViewById<View>(R.id.itemNickname) as TextView
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolderType
            }
            holder.nicknameView!!.text = cameraName
            if (selectedIndex == index) {
                holder.nicknameView!!.setTextColor(resources.getColor(R.color.alert_filter_selected_bg))
            } else {
                holder.nicknameView!!.setTextColor(resources.getColor(R.color.black80))
            }

            return convertView

        }
    }

    /**
     * Builds a full-screen, focusable popup with the popAlertAnimation style that closes when its
     * content view is touched.
     */
    private fun getPopWindowByView(view: View): ViewPopupWindow {
        val popupWindow = ViewPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow.isFocusable = true
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.animationStyle = R.style.popAlertAnimation
        view.setOnTouchListener(DismissOnTouchListener(popupWindow))

        return popupWindow
    }

    /**
     * Rebuilds cameraNameList with the all-products label and an empty uid first, then one
     * (nickName, uid) pair for each device whose isStandaloneModel() is true, in device-list
     * order. The empty uid of entry 0 is what loadPhotos treats as all devices.
     */
    private fun loadCameraNameList() {
        cameraNameList = ArrayList()
        cameraNameList.clear()
        var description = getString(R.string.alert_type_allProducts)
        cameraNameList.add(0, Pair<String, String>(description, ""))
        val deviceList = DeviceManager.getInstance().getDeviceListCopy()
        val cameraList = mutableListOf<DeviceInfo>()
        for (info in deviceList) {
            if (info.isStandaloneModel()) {
                cameraList.add(info)
            }
        }
        cameraList.forEach {
            description = it.nickName
            val uid = it.uid
            cameraNameList.add(Pair(description, uid))
        }
    }

    /**
     * Cached views of one grid cell: the image and the selection overlay.
     */
    private class GridViewHolder {
        var imageView: ImageView? = null
        var selectView: View? = null
    }

    private class HeadViewHolder {
        var titleView: TextView? = null
    }

    class ViewHolderType {
        var nicknameView: TextView? = null
    }

    /**
     * In select mode, toggles the tapped item and reports the new count to FaceAlbumActivity;
     * otherwise opens FaceViewerActivity with the photo path and device uid.
     */
    inner class PhotoItemClickListener : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            // Negative positions carry no item and are ignored.
            if (position < 0) {
                return
            }
            val item = photoList!![position]
            if (selectMode) {
                item.selected = !item.selected
                if (item.selected) {
                    selectedCount++
                } else {
                    selectedCount--
                }
                // The placeholder's selected mirrors whether every real photo is selected. With 4
                // photos plus the placeholder, it becomes chosen when selectedCount reaches 4.
                if(showItemCount) photoList!![photoList!!.size - 1].selected = selectedCount == photoList!!.size - 1
                (activity as FaceAlbumActivity).updateSelectedCount(selectedCount)
                adapter!!.notifyDataSetChanged()
            } else {
                val intent = Intent(activity, FaceViewerActivity::class.java)
                intent.putExtra("photopath", item.path)
                intent.putExtra("uid", item.deviceUid)
                startActivity(intent)
            }
        }
    }

    /**
     * AlbumPhotoBean plus the uid of the device whose alert produced the face, which is passed on
     * to the viewer.
     */
    class FacePhotoItem(): AlbumPhotoBean(){
        var deviceUid: String? = null
    }

    /**
     * Feeds photoList to the sticky grid. headerId groups items into day sections, and the
     * placeholder's headerId 0 gives it a separate header that shows the count.
     */
    inner class PhotoAdapter(private val context: Context?) : BaseAdapter(), StickyGridHeadersSimpleAdapter {

        /**
         * Items with the same day-start time share one header.
         */
        override fun getHeaderId(position: Int): Long {
            val info = photoList?.get(position)
            return info!!.headerId
        }

        override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val viewHolder: HeadViewHolder
            val info = photoList!![position]
            var title: String
            if (convertView == null) {
                viewHolder = HeadViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.album_title, parent, false)
                viewHolder.titleView = convertView!!
                    .findViewById<View>(com.yitechnology.kamihome.R.id.albumTitle) as TextView
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as HeadViewHolder
            }

            // Real photos get a relative day label from TimeUtil. If that label is empty, a
            // month/day string is built from headerId, adding 1 to the month because Date.getMonth
            // is zero-based.
            if (info.headerId > 0) {
                Log.d("FaceListFragment", "info headerID :" + info.headerId)
                title = TimeUtil.getRelativeDayLabel(
                    getString(R.string.album_today),
                    getString(R.string.album_yesterday),
                    TimeUtil.convertTime(info.headerId)
                )
                if (TextUtils.isEmpty(title)) {
                    val date = Date(info.headerId)
                    title = getString(R.string.system_date, date.month + 1, date.date)
                }
                viewHolder.titleView!!.gravity = Gravity.CENTER_VERTICAL
            } else {
                // Trailing placeholder item: header shows the photo count
                title = String.format(getString(R.string.album_photo_count), photoList!!.size - 1)
                viewHolder.titleView!!.gravity = Gravity.CENTER
            }
            viewHolder.titleView!!.text = title
            return convertView
        }

        override fun getCount(): Int {
            return photoList!!.size
        }

        override fun getItem(position: Int): Any {
            return photoList!![position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Real photos show their overlay when selected and load their image; the placeholder's
         * cell is hidden so that only its header is seen.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val item = photoList!![position]
            val viewHolder: GridViewHolder
            if (convertView == null) {
                viewHolder = GridViewHolder()
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_photo, null)
                viewHolder.imageView = convertView.findViewById<View>(R.id.ivImage) as ImageView
                viewHolder.imageView?.scaleType = ImageView.ScaleType.FIT_CENTER
                viewHolder.selectView = convertView.findViewById(R.id.select)
                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as GridViewHolder
            }
            if (item.headerId > 0) {
                if (item.selected) {
                    viewHolder.selectView!!.visibility = View.VISIBLE
                } else {
                    viewHolder.selectView!!.visibility = View.GONE
                }
                convertView!!.visibility = View.VISIBLE
                val requestOptions = RequestOptions()
                    .placeholder(R.drawable.img_camera_pic_def)
                // Falls back to path when thumbnailPath is empty, and thumbnail(0.5f) shows a
                // half-size version while the full center-cropped load finishes.
                val thumbnail = Glide.with(this@FaceListFragment).asBitmap().load(
                    if (TextUtils.isEmpty(item.thumbnailPath)) item.path else item.thumbnailPath
                ).thumbnail(0.5f).apply(requestOptions.centerCrop())
                thumbnail.into(viewHolder.imageView!!)
            } else {
                convertView!!.visibility = View.GONE
            }
            return convertView!!
        }
    }

    /**
     * Downloads the alert's image to its local path when getImageSourcePair supplies a (url,
     * password) pair, and does nothing when that pair is null. If needUpdate() is true, it first
     * refreshes the record through AlertDao for the stored USER_NAME. It then downloads with the
     * refreshed url and password only on a true result; otherwise it downloads at once with the
     * current pair.
     */
    private fun loadAlertImage(alertInfo: AlertInfo, listener: AlertImageLoader.ImageLoadListener) {
        AntsLog.d(logTag, "loadAlertImageFromServer " + alertInfo.toString())
        val urlPasswordInfo = alertInfo.getImageSourcePair()
        if (urlPasswordInfo != null) {
            AntsLog.d(logTag, "loadAlertImageFromServer alertVideoThumbnailUrlPasswordInfo not null")
            val url = urlPasswordInfo.first
            val password = urlPasswordInfo.second
            val thumbPath = alertInfo.getLocalImagePath(activity!!.applicationContext)
            if (alertInfo.needUpdate()) {
                AntsLog.d(logTag, "loadAlertImageFromServer info expired")
                AlertDao.getInstance().refreshAlertInfo(
                    getHelper().getStringPref("USER_NAME"), alertInfo,
                    object : ResultCallback<Boolean> {
                        override fun onSuccess(result: Boolean?) {
                            if (result!!) {
                                val newUrlPasswordInfo = alertInfo.getImageSourcePair()
                                // activity can be null when the callback arrives after the
                                // fragment has detached, and the load is skipped in that case.
                                if (newUrlPasswordInfo != null && activity!=null) {
                                    val url = newUrlPasswordInfo.first
                                    val newPassword = newUrlPasswordInfo.second
                                    val newThumbPath = alertInfo.getLocalImagePath(activity!!.applicationContext)
                                    AntsLog.d(logTag, "loadAlertImageFromServer start ImageLoadTask")
                                    val loader = AlertImageLoader()
                                    loader.loadImage(
                                        activity!!.applicationContext,
                                        url,
                                        newPassword,
                                        newThumbPath,
                                        listener
                                    )
                                }
                            }
                        }

                        override fun onFailure() {

                        }

                    })

            } else {
                AntsLog.d(logTag, "loadAlertImageFromServer alertVideoThumbnailUrlPasswordInfo null")
                val loader = AlertImageLoader()
                loader.loadImage(activity!!.applicationContext, url, password, thumbPath, listener)

            }
        }
    }

    /**
     * Reloads photoList for one uid, or for every known device when uid is empty, then refreshes
     * the grid and the empty view. onCreateView must have run first, because gridView and
     * emptyLayout are used with !!.
     */
    fun loadPhotos(uid: String) {
        // Reset here and set back to true only after the placeholder is appended.
        showItemCount = false
        val lastItemDate = 0
        val lastItemId = ""
        // Only alerts of this single type are queried.
        val alertTypeList = listOf(24)
        val dateStart = AlertInfo.getQueryStartTime()
        // Today's start plus 86400000 ms (one day) ends the range at the end of today.
        val dateEnd = TimeUtil.getTodayStartTime() + 86400000L
        // The large page size and offset 0 let a single query return every matching alert.
        val pageSize = 100000
        val uidList = if (uid.isEmpty()) DeviceManager.getInstance().getDeviceListCopy().map { e -> e.uid } else listOf(uid)
        val cacheInfoList = AlertDatabase.getInstance().queryAlertList(
            lastItemDate, lastItemId, alertTypeList, dateStart, dateEnd,
            0, pageSize, uidList
        )

        photoList = ArrayList()
        for (info in cacheInfoList) {
            val picPath = info.getLocalImagePath(activity)
            // Drops ".png" and everything after it to form a base name; face i then maps to base +
            // "_i.jpg", so "a/b.png" with 2 faces gives "a/b_0.jpg" and "a/b_1.jpg".
            val photoPath = picPath.split(".png")[0]
            // A getFaceCount() of 0 or less makes this range empty, so that alert adds no items.
            for (i in 0..(info.getFaceCount()-1)) {
                val photo = FacePhotoItem()
                photo.createDate = info.time.toString()
                photo.path = photoPath + "_" + i + ".jpg"
                photo.selected = false
                // The start of the alert's day groups faces under one date header.
                photo.headerId = TimeUtil.getDayStartTime(info.time)
                photo.thumbnailPath = photo.path
                photo.index = i
                photo.deviceUid = info.uid
                photoList!!.add(photo)
            }
            // Only the .png record image is checked; when it is missing, a download starts and its
            // completion redraws the grid.
            val exist = File(picPath).exists()
            if (!exist) {
                loadAlertImage(info, imageLoadListener)
            }
        }


        if (photoList!!.size == 0) {
            emptyLayout!!.visibility = View.VISIBLE
        } else {
            // The placeholder carries headerId 0, which both adapter methods use to tell it apart;
            // it is added only when there are real photos.
            val lastItem = FacePhotoItem()
            lastItem.headerId = 0L
            photoList!!.add(lastItem)
            showItemCount = true
            emptyLayout!!.visibility = View.GONE
        }
        // The adapter is created once, and later reloads only notify it, since it reads photoList
        // directly.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        } else {
            adapter = PhotoAdapter(activity)
            gridView!!.adapter = adapter
        }
        gridView!!.setShowItemCount(showItemCount)
    }


    /**
     * Copies every selected item to the album on an io worker after a 100 ms delay and shows a
     * loading indicator meanwhile. UI calls are posted through FaceAlbumActivity's handler, so if
     * the activity is gone the copies still run but no UI is updated. The worker disposes of
     * itself after posting the final update.
     */
    fun saveSelectedData() {
        AntsLog.e(logTag, "save data")
        val executor = Schedulers.io().createWorker()
        executor.schedule(Runnable {
            (activity as? FaceAlbumActivity)?.handler?.post {
                showLoading()
            }
            AntsLog.e(logTag, "save data started")
            for (info in photoList!!) {
                if (info.selected) {
                    // A failure on one item, such as a createDate that does not parse as a number,
                    // is printed and the loop moves on.
                    try {
                        val dateCreated = info.createDate.toLong()
                        saveImageToGallery(dateCreated, info.path, info.index)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            AntsLog.d(logTag, "save data finished")
            (activity as? FaceAlbumActivity)?.handler?.post {
                AntsLog.d(logTag, "save data UI update")
                dismissLoading()
                getHelper().showToast(R.string.profile_album_save_success)
                (activity as? FaceAlbumActivity)?.exitEditMode()
            }
            executor.dispose()
        }, 100, TimeUnit.MILLISECONDS)
    }

    /**
     * Leaving select mode clears every selected flag and the counter; entering it only sets the
     * flag.
     */
    fun setSelectMode(enableSave: Boolean) {
        selectMode = enableSave
        if (!enableSave) {
            for (info in photoList!!) {
                info.selected = false
            }
            adapter!!.notifyDataSetChanged()
            resetSelectedCount()
        }
    }

    /**
     * The camera selector toggles the dropdown, which is shown below anchor.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cameraSelect ->
                if (popupDevices.isShowing) {
                    popupDevices.dismiss()
                } else {
                    popupDevices.showAsDropDown(anchor)
                }
        }
    }
}
