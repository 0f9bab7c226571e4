/*
 * Lists a device's cloud images in a sticky-header grid and returns the picked image's time to the
 * caller. onCreate sizes a day window from the device's cloud info and loads it with loadImages.
 * The adapter draws straight from the shared imageInfos list, which every load and refresh changes
 * in place before notifying the adapter. Pulling down fetches one day newer than the first item
 * and prepends it. Pulling up fetches up to 100 items from the 30 days before the last item and
 * appends them. A calendar pick replaces the list with one day.
 */
package com.syvolin.cloud.newCloud.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.DeviceStatus
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.AlertPullToRefresh
import com.syvolin.base.view.StickyGridHeadersGridView
import com.syvolin.base.view.ViewPopupWindow
import com.syvolin.base.view.calendar.CalendarDay
import com.syvolin.base.view.calendar.MaterialCalendarView
import com.syvolin.base.view.calendar.OnDateChangedListener
import com.syvolin.cloud.R
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.adapter.CloudImageIndexAdapter
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.image.CloudImageManager
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.util.ResultCallback
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap
import javax.inject.Inject

/**
 * Also takes the grid's header-swap callback, so the date label and calendar follow the scrolled
 * position.
 */
@Route(path = "/cloud/imageindex")
class CloudImageIndexActivity : SimpleBarRootActivity, View.OnClickListener, AdapterView.OnItemClickListener, StickyGridHeadersGridView.OnHeaderSwapListener {
    private var dateTextView: TextView? = null
    private var gridView: StickyGridHeadersGridView? = null
    private var emptyView: View? = null
    private var adapter: CloudImageIndexAdapter? = null
    private var pullToRefresh: AlertPullToRefresh? = null
    private var calendarPopup: ViewPopupWindow? = null
    private var calendarView: MaterialCalendarView? = null

    private var uid: String? = null
    private var deviceId: String? = null

    @Inject
    @JvmField
    var deviceRepository: DeviceManager? = null

    @Inject
    @JvmField
    var account: Account? = null

    @Inject
    @JvmField
    var cloudQuery: CloudImageManager? = null
    private var cloudInfo: DeviceCloudInfo? = null
    private var device: DeviceStatus? = null

    /**
     * Query bounds in seconds, set by initQueryRange; only queryStartTime feeds the first load.
     */
    private var queryEndTime = 0L
    private var queryStartTime = 0L
    private var maxActiveDays: Int = 0
    /**
     * Backing list handed to the adapter in onCreate. It must be changed in place and never
     * reassigned, or the grid stops seeing updates. The refresh listeners treat index 0 as the
     * newest item and the last index as the oldest.
     */
    private val imageInfos = mutableListOf<CloudImageInfo>()
    /**
     * Set on the first date-label click so initAlertCalendar runs once; the marks reflect only the
     * images held at that moment.
     */
    private var alertDataLoaded: Boolean = false
    /**
     * Days passed in by the caller under CURRENT_DATE and forwarded unchanged to every image
     * query.
     */
    private val currentDays = ArrayList<CloudVideoDay>()

    constructor() : super()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CloudFacade.component.inject(this)
        setContentView(R.layout.cl_activity_cloud_image_index)
        setTitle(R.string.cloud_AI)
        dateTextView = findView(R.id.dateTextView)
        dateTextView?.setOnClickListener(this)
        gridView = findView(R.id.cloudImageGridView)
        emptyView = findView(R.id.cloudImageEmptyLayout)
        // The extra is optional; without it every query gets an empty day list.
        if (intent.hasExtra("CURRENT_DATE")) {
            val array = intent.getParcelableArrayListExtra<CloudVideoDay>("CURRENT_DATE")
            currentDays.addAll(array!!)
        }
        adapter = CloudImageIndexAdapter(this, imageInfos)
        gridView?.setAdapter(adapter)
        gridView?.setOnItemClickListener(this)
        gridView?.setOnHeaderSwapListener(this)
        pullToRefresh = findView(R.id.cloudImagePullToRefresh)

        pullToRefresh?.apply {
            setmHeaderTextId(R.string.cloud_refreshPullDown)
            setmFooterTextId(R.string.cloud_refreshPullUp)
            setIsFooterLoad(true)
            setOnHeaderRefreshListener(HeaderRefreshListener())
            setOnFooterRefreshListener(FooterRefreshListener())
        }
        // The label shows now until a scroll or a calendar pick updates it.
        dateTextView?.text = TimeUtils.formatDateTime(System.currentTimeMillis())
        // 初始化日历窗口
        val popupContent = layoutInflater.inflate(R.layout.cl_imageindex_calendar_popupwindow, null)
        calendarView = popupContent.findViewById<View>(R.id.calendarView) as MaterialCalendarView
        calendarPopup = createCalendarPopup(popupContent)
        calendarView!!.apply {
            setShowOtherDates(true)
            // Days after today can't be picked.
            setMaximumDate(TimeUtils.toCalendarDay(System.currentTimeMillis()))
            setOnDateChangedListener(CalendarDateListener())
        }

        uid = intent.getStringExtra("uid")
        device = deviceRepository!!.findDevice(uid ?: "")
        cloudInfo = CloudRepository.getInstance().getDeviceCloudInfo(uid ?: "")
        if (device != null) {
            // The device's getPassword value is what the queries receive as deviceId.
            deviceId = device!!.getPassword()
        }
        if (cloudInfo != null) {
            // Example: 30 active days gives 31, so the window spans today plus 30 earlier days.
            maxActiveDays = cloudInfo!!.maxVideoActiveDays + 1
        }
        // A missing cloud record or zero active days leaves 0 or 1 here, and both are replaced by
        // a 31-day default.
        if (maxActiveDays <= 1) {
            maxActiveDays = 31
        }
        // Must follow the maxActiveDays setup, since the range is computed from it; with 0 the
        // start would land a day ahead of now.
        initQueryRange()
        loadImages(queryStartTime, maxActiveDays)
    }

    /**
     * Full-screen, focusable popup holding the calendar; touches that reach its content root
     * dismiss it.
     */
    private fun createCalendarPopup(contentView: View): ViewPopupWindow =
        ViewPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            isFocusable = true
            setBackgroundDrawable(BitmapDrawable())
            animationStyle = R.style.popAlertAnimation
            contentView.setOnTouchListener(DismissOnTouchListener(this))
        }

    /**
     * Marks calendar days that have images. Keys are the first createTime seen for each day, so a
     * day gets one mark however many images it has. LinkedHashMap keeps list order.
     */
    private fun initAlertCalendar() {
        val daysArray = StringBuilder().append("[")
        val dayMap: MutableMap<Long, MutableList<CloudImageInfo>> = LinkedHashMap()
        val firstTimeOfDay = HashMap<String, Long>()
        for (info in imageInfos) {
            // Example: images at 18:00 and then 09:00 on one day both file under the 18:00 time,
            // because it was seen first.
            val day = firstTimeOfDay.getOrPut(TimeUtils.formatDate(info.createTime)) { info.createTime }
            val imageInfos = dayMap.getOrPut(day) { mutableListOf() }
            imageInfos.add(info)
        }
        val days = dayMap.keys
        val calendarDates = mutableListOf<CalendarDay>()
        for (day in days) {
            calendarDates.add(TimeUtils.toCalendarDay(day)!!)
            // Formatted dates are appended with no separator; the string is only logged.
            daysArray.append(TimeUtils.formatDate(day))
        }
        calendarView!!.setAlertCalendar(calendarDates.toTypedArray())
        daysArray.append("]")
        AppLogger.debugTagged("CloudImageIndexActivity", "initAlertDataCalendar days:$daysArray")
    }

    private fun initQueryRange() {
        // Milliseconds divided down to seconds, the unit every query bound uses.
        val currentTime = TimeUtils.currentTimeMillis() / 1000
        queryEndTime = currentTime + 86400L
        // Example: with maxActiveDays 31, start = now − 30 days and queryEndTime = now + 1 day, so
        // the window holds 31 days ending a day ahead.
        queryStartTime = currentTime - maxActiveDays * 86400L + 86400L
    }

    private fun loadImages(startTime: Long, days: Int) {
        showLoading()
        // With the values from initQueryRange, start + 31 × 86400 equals queryEndTime.
        val end = startTime + days * 86400L
        cloudQuery!!.queryCloudImages(currentDays, uid!!, deviceId!!, startTime, end, -1,
                object : ResultCallback<List<CloudImageInfo>> {
                    override fun onSuccess(data: List<CloudImageInfo>?) {
                        dismissLoading()
                        // A successful load replaces the list whole, so a calendar pick drops
                        // everything fetched before it.
                        imageInfos.clear()
                        if (data.isNullOrEmpty()) {
                            emptyView!!.visibility = View.VISIBLE
                            gridView!!.visibility = View.GONE
                        } else {
                            imageInfos.addAll(data)
                            emptyView!!.visibility = View.GONE
                            gridView!!.visibility = View.VISIBLE
                        }
                        adapter!!.notifyDataSetChanged()
                    }

                    // On failure the previous list and view visibility stay as they were.
                    override fun onFailure() {
                        dismissLoading()
                    }
                })
    }

    override fun onClick(v: View) {
        if (v.id == R.id.dateTextView) {
            if (alertDataLoaded != true) {
                alertDataLoaded = true
                initAlertCalendar()
            }
            // Drops the calendar below the toolbar on every click.
            calendarPopup!!.showAsDropDown(toolbar)
        }
    }

    /**
     * Dismisses the popup on any touch that reaches the content root and returns false, so the
     * event is not consumed.
     */
    private class DismissOnTouchListener(private val popup: ViewPopupWindow) : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            popup.dismiss()
            return false
        }
    }

    /**
     * Fetches images newer than the top of the list.
     */
    private inner class HeaderRefreshListener : AlertPullToRefresh.OnHeaderRefreshListener {
        override fun onHeaderRefresh(view: AlertPullToRefresh) {
            if (imageInfos.isEmpty()) return
            // createTime is in milliseconds. Example: 1700000000500 gives end 1700000000 and start
            // 1700000001, so the newest shown image is not fetched again.
            val end = imageInfos[0].createTime / 1000
            val start = end + 1
            AppLogger.debugTagged("CloudImageIndexActivity", "onHeaderRefresh :queryEndTime:$queryEndTime,mQueryStartTime:$start")
            // Queries one day from start, with fetchOnline set.
            cloudQuery!!.loadCloudImagesByDays(currentDays, uid!!, deviceId!!, start, days = 1, fetchOnline = true, callbackObj = object : ResultCallback<List<CloudImageInfo>> {
                override fun onSuccess(data: List<CloudImageInfo>?) {
                    pullToRefresh!!.onHeaderRefreshComplete()
                    if (!data.isNullOrEmpty()) {
                        // Sorted by CloudImageInfo's own ordering, then inserted at index 0 ahead
                        // of the existing items.
                        Collections.sort(data!!)
                        imageInfos.addAll(0,data!!)
                        adapter!!.notifyDataSetChanged()
                    }
                }

                override fun onFailure() {
                    pullToRefresh!!.onHeaderRefreshComplete()
                }

            })
        }

    }

    private inner class FooterRefreshListener : AlertPullToRefresh.OnFooterRefreshListener {
        override fun onFooterRefresh(view: AlertPullToRefresh) {
            if (imageInfos.isEmpty()) return
            // Example: an oldest createTime of 1700000000000 ms gives end 1699999999 s, one second
            // before it, so that image isn't returned again. Start is 2592000 s (30 × 86400)
            // earlier.
            val end = imageInfos[imageInfos.size - 1].createTime / 1000 - 1
            val start = end - 2592000L
            AppLogger.debugTagged("CloudImageIndexActivity", "onFooterRefresh :mQueryStartTime:$start")
            // Caps the batch at 100 items; results are appended as returned, without sorting.
            cloudQuery!!.queryCloudImages(currentDays, uid!!, deviceId!!, start, end, count = 100, callbackObj = object : ResultCallback<List<CloudImageInfo>> {
                override fun onSuccess(data: List<CloudImageInfo>?) {
                    pullToRefresh!!.onFooterRefreshComplete()
                    if (!data.isNullOrEmpty()) {
                        imageInfos.addAll(data!!)
                        adapter!!.notifyDataSetChanged()
                    }
                }

                override fun onFailure() {
                    pullToRefresh!!.onFooterRefreshComplete()
                }

            })
        }

    }

    /**
     * Sends the tapped image's createTime, in milliseconds, back as CLOUD_SEEK_TIME with RESULT_OK
     * and closes; position indexes imageInfos directly.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        AppLogger.debugTagged("CloudImageIndexActivity", "position:$position")
        val info = imageInfos[position]
        val data = Intent()
        data.putExtra("CLOUD_SEEK_TIME", info.createTime)
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    /**
     * Header-swap callback: moves the date label and the calendar selection to the image at
     * position.
     */
    override fun syncDateToPosition(position: Int) {
        val info = imageInfos[position]
        dateTextView!!.text = TimeUtils.formatDateTime(info.createTime)
        calendarView!!.setSelectedDate(TimeUtils.toCalendarDay(info.createTime))
    }

    private inner class CalendarDateListener : OnDateChangedListener {
        /**
         * A null date is ignored.
         */
        override fun onDateChanged(widget: MaterialCalendarView, date: CalendarDay?) {
            date?.let {
                dateTextView!!.text = it.toDisplayString(account!!.isVip())
                // Bounds of the picked day in seconds, built from its date string. selectEndTime
                // is only logged, because loadImages derives the end as start + 86400.
                val selectEndTime = TimeUtils.parseTime(it.toDateString() + "235959") / 1000
                val selectStartTime = TimeUtils.parseTime(it.toDateString() + "000000") / 1000
                calendarPopup!!.dismiss()
                AppLogger.debugTagged("CloudImageIndexActivity", "onDateChanged selectEndTime:$selectEndTime,selectStartTime:$selectStartTime")
                // Replaces the list with that single day.
                loadImages(selectStartTime, 1)
            }
        }
    }
}
