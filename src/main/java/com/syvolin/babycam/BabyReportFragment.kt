/*
 * Shows one day of a baby camera's report: subscription hints, a night chart of cry, rest, away
 * and active intervals with summary totals, temperature and humidity graphs, and a nightly summary
 * video. onCreate reads the baby id and the device time zone and fixes currentDate and baseTime.
 * onViewCreated wires the clicks and the chart cursor and then calls loadByTime; setSelectedTime
 * does the same for another day. loadByTime starts three independent requests whose main-thread
 * callbacks fill the views, and the service-status callback triggers checkNightVideo. Every chart
 * time is in seconds relative to baseTime, so baseTime must match the day whose data is parsed.
 */
package com.syvolin.babycam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.gson.JsonObject
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.diary.BabyDiaryActivity
import com.syvolin.babycam.report.ActiveDot
import com.syvolin.babycam.report.BabyVideoData
import com.syvolin.babycam.report.EnvironmentData
import com.syvolin.babycam.report.EnvironmentReportData
import com.syvolin.babycam.report.EnvironmentReportData.HumidityData
import com.syvolin.babycam.report.EnvironmentReportData.TemperatureData
import com.syvolin.babycam.report.GeneralDot
import com.syvolin.babycam.report.HowitWorksActivity
import com.syvolin.babycam.report.NightReportData
import com.syvolin.babycam.util.VideoInfo
import com.syvolin.babycam.view.BabyChartSlideCursorView
import com.syvolin.babycam.view.BabyChartView
import com.syvolin.babycam.view.BabyHumidityView
import com.syvolin.babycam.view.BabyTemperatureView
import com.syvolin.babycam.view.MotionLogView
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.view.ViewPopupWindow
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

class BabyReportFragment : BaseFragment(), View.OnClickListener {

    /**
     * Not assigned anywhere in this class, so it must be set before use; the inject call at the
     * start of onCreate comes before every read here.
     */
    lateinit var mBabyInfoManager: BabyInfoManager

    lateinit var deviceManager: DeviceManager

    lateinit var userManager: Account

    val TAG = "BabyReportFragment"

    /**
     * Active dots of the last loaded night report, kept so the motion log popup in onClick can
     * show their activeValue list. It stays null until the first report arrives.
     */
    private var sortedActive: List<ActiveDot>? = null

    private var babyServiceStatus: BabyServiceStatus? = null

    private  lateinit var reportManager: BabyReportManager

    /**
     * The day's summary video chosen by checkNightVideo. When it is null there is no playable
     * video, and tapping the night report image does nothing.
     */
    private var babyVideoData: BabyVideoData? = null

    private lateinit var motionlogPopup: ViewPopupWindow

    private lateinit var motionlogView: MotionLogView

    /**
     * Start of the displayed day in epoch milliseconds, at midnight in the gmtStr zone. It is set
     * in onCreate and setSelectedTime and passed to loadByTime, checkNightVideo and the diary
     * activity.
     */
    private var currentDate:Long = 0

    /**
     * Origin of the night chart in epoch seconds. Every interval from parseActiveDot and
     * parseGeneralDot, and every cursor timestamp, is relative to it, so it must be set before
     * report data is parsed.
     */
    private var baseTime:Long = 0

    /**
     * 21600 seconds, that is six hours: the chart starts this long before the selected day's
     * midnight, at 18:00 the evening before.
     */
    private val AHEAD_TIME_IN_SECONDS = 3600*6

    private var babyId = BabyInfo.BABYID_NOTSET

    /**
     * Time zone id used for all day-boundary math. It starts as the phone's default, and onCreate
     * replaces it with the device_timezone_id argument when that argument is present.
     */
    private var gmtStr: String? = null

    init {
        val timeZone = TimeZone.getDefault()
        gmtStr = timeZone.id
    }

    /**
     * Wraps the given view in a focusable popup that fills the parent in both dimensions and uses
     * the popAlertAnimation style; it is used for the motion log.
     */
    private fun getPopWindowByView(view:View): ViewPopupWindow {
        var popupwindow = ViewPopupWindow(view,
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupwindow.isFocusable = true
        popupwindow.animationStyle = R.style.popAlertAnimation
        return popupwindow
    }

    /**
     * Builds the humidity series on a 300-second grid and hands it to the humidity graph. Samples
     * end up ascending by timestamp, because the comparator sorts descending and reversed flips
     * that order. dayOfSpecifiedTime is in milliseconds and is divided by 1000 to give the
     * starting value in seconds.
     */
    private fun handlerReportHumidityData(environmentReportData: EnvironmentReportData, dayOfSpecifiedTime:Long) {
        var humidityList = ArrayList<HumidityData>()
        var preTimestamp = dayOfSpecifiedTime/1000
        for (hd in environmentReportData.humidityData.orEmpty().toMutableList().sortedWith(Comparator<HumidityData> { a, b -> if (a.timestamp < b.timestamp) 1 else if (a.timestamp == b.timestamp) 0 else -1 }).reversed()) {
            // A gap of 310 seconds or more gets placeholder entries (value 0, exist false) every
            // 300 seconds. Example: with a previous timestamp of 1000 and a sample at 1900,
            // short_time is 3 and placeholders go in at 1300 and 1600. A gap of 310 to 599 gives
            // short_time 1 and adds none.
            if (hd.timestamp - preTimestamp >= 310) {
                var short_time = (hd.timestamp - preTimestamp)/300
                if (short_time > 1) {
                    for (i in 1 until short_time) {
                        humidityList.add(HumidityData(0, preTimestamp + 300 * i, false))
                    }
                }
            }
            // Marks the incoming sample object itself as real data, so the objects held by
            // environmentReportData are changed too.
            hd.exist = true
            humidityList.add(hd)
            preTimestamp = hd.timestamp
            if (humidityList.size < BabyChartSlideCursorView.SEEKBAR_MAX) {
                continue
            }
        }
        // A series shorter than SEEKBAR_MAX is padded with placeholders that continue 300 seconds
        // apart after the last timestamp. The inclusive range adds SEEKBAR_MAX - currentSize + 1
        // entries.
        val currentSize = humidityList.size
        if (currentSize < BabyChartSlideCursorView.SEEKBAR_MAX) {
            for (i in currentSize..BabyChartSlideCursorView.SEEKBAR_MAX) {
                humidityList.add(HumidityData(0, preTimestamp + 300*(i - currentSize + 1), false))
            }
        }
        requireView().findViewById<BabyHumidityView>(R.id.humidityGraph).setHumidityData(humidityList)
    }

    /**
     * Builds the temperature series on the same 300-second grid as handlerReportHumidityData, with
     * the same gap filling and padding, then converts units before drawing.
     */
    private fun handlerReportTemperatureData(environmentReportData: EnvironmentReportData, specifiedTime: Long) {
        var temperatureList = ArrayList<TemperatureData>()
        var preTimestamp = specifiedTime/1000
        for (td in environmentReportData.temperatureData.orEmpty().toMutableList().sortedWith(Comparator<TemperatureData> { a, b -> if (a.timestamp < b.timestamp) 1 else if (a.timestamp == b.timestamp) 0 else -1 }).reversed()) {
            if (td.timestamp - preTimestamp >= 310) {
                var short_time = (td.timestamp - preTimestamp)/300
                if (short_time > 1) {
                    for (i in 1 until short_time) {
                        temperatureList.add(TemperatureData(0, preTimestamp + 300*i, false))
                    }
                }
            }
            td.exist = true
            temperatureList.add(td)
            preTimestamp = td.timestamp
            if (temperatureList.size < BabyChartSlideCursorView.SEEKBAR_MAX) {
                continue
            }
        }
        val currentSize = temperatureList.size
        if (currentSize < BabyChartSlideCursorView.SEEKBAR_MAX) {
            for (i in currentSize..BabyChartSlideCursorView.SEEKBAR_MAX) {
                temperatureList.add(TemperatureData(0, preTimestamp + 300*(i - currentSize + 1), false))
            }
        }
        // The unit is stored per baby under the key babyId + "_TEMP_UNIT", with 1 as the default.
        // Any other value converts every entry, placeholders included, using the
        // Celsius-to-Fahrenheit formula. For example, 25 becomes 32 + 225/5 = 77, and a
        // placeholder 0 becomes 32.
        val unit = PreferenceHelper.getInstance().getInt(babyId.toString() + "_TEMP_UNIT", 1)
        if (unit != 1) {
            for (td in temperatureList) {
                td.temperature = 32 + (9*td.temperature)/5
            }
        }
        requireView().findViewById<BabyTemperatureView>(R.id.temperatureGraph).setTemperatureData(temperatureList, unit)
    }

    /**
     * specifiedTime usually means today zero time
     */
    fun checkNightVideo(specifiedTime: Long) {
        // When the current day is shown and the time is before 10:00 in the gmtStr zone, no
        // request is made and the "no video yet" panel is shown. The check compares currentDate,
        // not specifiedTime, so it depends on which day is displayed.
        if (currentDate == getTodayZeroTime()) {
            if (System.currentTimeMillis() < getTodayZeroTime() + 10*3600*1000) { //now is before today 10:00
                showNoVideoYet()
                return
            }
        }
        // Otherwise the panel is hidden first and shown again only if the list holds no video for
        // the day.
        hideNoVideoYet()
        reportManager.getBabyVideoList(specifiedTime).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : Consumer<List<BabyVideoData>?> {
                override fun accept(videoList: List<BabyVideoData>?) {
                    // Cleared before each scan so a video from a previously shown day cannot be
                    // played. Only videos whose cdate lies in [specifiedTime, specifiedTime +
                    // 86,400,000 ms) count. The scan does not stop at the first match, so the last
                    // match in list order wins.
                    babyVideoData = null
                    if (videoList!!.size > 0) {
                        for (video in videoList) {
                            AntsLog.d(TAG, "video url is " + videoList.toString())
                            if (video.cdate >= specifiedTime && video.cdate < specifiedTime + 86400*1000) {
                                babyVideoData = video
                                hideNoVideoYet()
                                requireView().findViewById<ImageView>(R.id.nightReportImage).visibility = View.VISIBLE
                            }
                        }
                        if (babyVideoData == null) {
                            showNoVideoYet()
                        }
                    } else {
                        showNoVideoYet()
                    }
                }
            }, object : Consumer<Throwable> {
                // On failure only a log line is written, and the visibility set before the request
                // stays as it was.
                override fun accept(t: Throwable) {
                    AppLogger.logger.error("load baby video list error " + t)
                }
            })
    }


    /**
     * Returns today's date in the gmtStr zone at the given hour, with minutes, seconds and
     * milliseconds zeroed, in epoch milliseconds. Example: getTodayTime(18) is today at
     * 18:00:00.000 in that zone. An unknown id makes TimeZone.getTimeZone fall back to GMT.
     */
    fun getTodayTime(hours: Int): Long {
        return Calendar.getInstance(TimeZone.getTimeZone(gmtStr)).apply {
            set(Calendar.HOUR_OF_DAY, hours)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    fun getTodayZeroTime(): Long {
        return getTodayTime(0)
    }

    fun hideBuyServiceHint() {
        requireView().findViewById<RelativeLayout>(R.id.buyServiceHint).visibility = View.GONE
    }

    fun hideNoVideoYet() {
        requireView().findViewById<LinearLayout>(R.id.noVideoYet).visibility = View.GONE
    }

    fun hideOptionPanel() {
        requireView().findViewById<CardView>(R.id.optionPanel).visibility = View.GONE
    }

    fun hideServiceExpired() {
        requireView().findViewById<LinearLayout>(R.id.serviceExpireHint).visibility = View.GONE
    }

    /**
     * Loads the service status, the night report chart and the environment report
     * for the day starting at selectedTime.
     */
    fun loadByTime(selectedTime: Long) {
        // The three requests below start together, and their callbacks reach the main thread in
        // any order. AutoDispose ties each one to scopeProvider. Only the three known statuses
        // change the hints, and each of them starts checkNightVideo. That call's async result can
        // make nightReportImage visible again after a hint has hidden it.
        mBabyInfoManager.getBabyServiceStatus(1, userManager.profile.userId.toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : Consumer<BabyServiceStatus?> {
                override fun accept(t: BabyServiceStatus?) {
                    babyServiceStatus = t
                    if (t!!.subscribeStatus == BabyServiceStatus.SERVICE_EXPIRED) {
                        showServiceExpired()
                        checkNightVideo(selectedTime)
                        hideBuyServiceHint()
                    } else if (t.subscribeStatus == BabyServiceStatus.SERVICE_UNAVAILABLE) {
                        showBuyServiceHint()
                        checkNightVideo(selectedTime)
                        hideServiceExpired()
                    } else if (t.subscribeStatus == BabyServiceStatus.SERVICE_AVAILABLE) {
                        hideBuyServiceHint()
                        hideServiceExpired()
                        checkNightVideo(selectedTime)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    AppLogger.logger.error("load baby status error " + t)
                }
            })

        reportManager.getNightReportGraphData(BabyReportApi.REPORT_DAY, selectedTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<NightReportData?> {
                override fun accept(t: NightReportData?) {
                    sortedActive = emptyList()
                    val sortedActiveDot = if (t!!.actives != null) t.actives!!.sortedWith(ActiveDot()) else emptyList()
                    sortedActive = sortedActiveDot
                    val sortedCryDot = if (t.crys != null) t.crys!!.sortedWith(GeneralDot()) else emptyList()
                    val sortedRestDot = if (t.rests != null) t.rests!!.sortedWith(GeneralDot()) else emptyList()
                    val sortedAwayDot = if (t.aways != null) t.aways!!.sortedWith(GeneralDot()) else emptyList()

                    // Each list is turned into intervals in seconds relative to baseTime, and
                    // mergeData then joins intervals that touch.
                    val activeData = mergeData(parseActiveDot(sortedActiveDot))
                    val cryData = mergeData(parseGeneralDot(sortedCryDot))
                    val restData = mergeData(parseGeneralDot(sortedRestDot))
                    val awayData = mergeData(parseGeneralDot(sortedAwayDot))

                    // timeInBed is the active total plus the rest total, while activeTime keeps
                    // the active total alone. Example: active intervals (0,600) and (601,900)
                    // merge to (0,900), and rest is (1000,2800). That gives activeTime 900,
                    // restTime 1800 and timeInBed 2700.
                    var timeInBed: Long = 0
                    for (pair in activeData) {
                        timeInBed += pair.second - pair.first
                    }
                    // Counts the raw cry dots, including those with time 0 that parseGeneralDot
                    // drops, and counts them before any merging.
                    val cryTimes = sortedCryDot.size

                    var activeTime: Long = timeInBed //just the same time initially

                    var restTime: Long = 0
                    for (pair in restData) {
                        restTime += pair.second - pair.first
                    }
                    timeInBed += restTime

                    updateNightSummary(timeInBed.toInt(), cryTimes, activeTime.toInt(), restTime.toInt())

                    for (pair in cryData) {
                        Log.d(TAG, "cry pair")
                        Log.d(TAG, pair.first.toString() + " - " + pair.second)
                    }
                    for (pair in restData) {
                        Log.d(TAG, "rest pair")
                        Log.d(TAG, pair.first.toString() + " - " + pair.second)
                    }
                    for (pair in awayData) {
                        Log.d(TAG, "away pair")
                        Log.d(TAG, pair.first.toString() + " - " + pair.second)
                    }
                    for (pair in activeData) {
                        Log.d(TAG, "active pair")
                        Log.d(TAG, pair.first.toString() + " - " + pair.second)
                    }

                    // The chart takes its series in the order cry, rest, away, active.
                    requireView().findViewById<BabyChartView>(R.id.nightReportChart).setData(cryData, restData, awayData, activeData)
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    AppLogger.logger.error("load night report error " + t)
                }
            })

        reportManager.getEnvironmentReportData(BabyReportApi.REPORT_DAY, selectedTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : Consumer<EnvironmentData?> {
                override fun accept(t: EnvironmentData?) {
                    // This result also decides whether the night report section is shown, because
                    // showReport and showNoReport toggle both sections. A missing report, or null
                    // or empty humidity and temperature lists, shows the empty state. One
                    // non-empty list is enough to show both graphs, and the empty one is then
                    // drawn from placeholders only.
                    var data = t?.reportData
                    if (data == null) {
                        showNoReport()
                    } else {
                        if (data.humidityData == null || data.humidityData!!.size <= 0) {
                            if (data.temperatureData == null || data.temperatureData!!.size <= 0) {
                                showNoReport()
                                return
                            }
                        }

                        showReport()
                        handlerReportTemperatureData(data, selectedTime)
                        handlerReportHumidityData(data, selectedTime)
                    }
                }
            }, object : Consumer<Throwable> {
                override fun accept(t: Throwable) {
                    // A failed request hides both the environment section and the night section.
                    AppLogger.logger.error("load environment report error " + t)
                    showNoReport()
                }
            })
    }

    /**
     * Joins an interval to the running one when it starts at most 1 second after the previous
     * input interval ends; the input is taken as ordered by start. Example: (10,20), (21,30),
     * (40,50) becomes (10,30), (40,50). Lists with zero or one entry come back unchanged.
     */
    fun mergeData(data: List<Pair<Long, Long>>): List<Pair<Long, Long>> {
        if (data.size < 2) {
            return data
        }
        val mergedData = ArrayList<Pair<Long, Long>>()
        var startIdx = 0
        var clonedData = ArrayList(data)
        // subData is the same list object as clonedData and serves only as the loop bound.
        var subData = clonedData
        var startPair = clonedData[startIdx]
        for (i in startIdx + 1 until subData.size) {
            if (clonedData[i].first - clonedData[i - 1].second <= 1) {
                startPair = Pair(startPair.first, clonedData[i].second)
            } else {
                mergedData.add(startPair)
                startPair = clonedData[i]
            }
        }
        mergedData.add(startPair)
        return mergedData
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AntsLog.d(TAG, "onAttach")
    }

    override fun onClick(view: View?) {
        // Clicks are routed by comparing the clicked view with each child looked up in the
        // fragment's view, and the matching branch handles the click.
        if (view == requireView().findViewById<CardView>(R.id.activeCard)) {
            // If no night report has loaded yet, sortedActive is null and the popup opens without
            // new data.
            if (!motionlogPopup.isShowing) {
                val activeDots = sortedActive
                if (activeDots != null) {
                    val values = ArrayList<Int>(activeDots.size)
                    for (dot in activeDots) {
                        values.add(dot.activeValue)
                    }
                    motionlogView.setData(values)
                }
                motionlogPopup.showAsDropDown(requireView().findViewById<ImageView>(R.id.nightReportImage))
            }
        } else if (view == requireView().findViewById<ImageView>(R.id.nightReportImage)) {
            // Opens the player only when checkNightVideo found a video for the day, passing that
            // video's summary URL, summary id and cdate.
            if (babyVideoData != null) {
                val videoInfo = VideoInfo()
                videoInfo.filePath = babyVideoData!!.videoSummaryUrl
                videoInfo.vId = babyVideoData!!.videoSummaryId
                videoInfo.createDate = babyVideoData!!.cdate.toString()
                BabyVideoPlayerActivity.startVideoPlayActivity(activity, videoInfo)
            }
        } else if (view == requireView().findViewById<ImageView>(R.id.optionPanelButton)) {
            // The button's selected state mirrors the panel's visibility. closePanel resets it, so
            // the next tap opens the panel again.
            if (view!!.isSelected) {
                view.isSelected = false
                hideOptionPanel()
            } else {
                view.isSelected = true
                showOptionPanel()
            }
        } else if (view == requireView().findViewById<ImageView>(R.id.closePanel)) {
            requireView().findViewById<ImageView>(R.id.optionPanelButton).isSelected = false
            hideOptionPanel()
        } else if (view == requireView().findViewById<TextView>(R.id.cryIndicator)) {
            // Each indicator flips its selected state, and the chart's matching series follows it.
            // All four indicators start selected in onViewCreated.
            view!!.isSelected = !view.isSelected
            requireView().findViewById<BabyChartView>(R.id.nightReportChart).setShowCry(view.isSelected)
        } else if (view == requireView().findViewById<TextView>(R.id.awayIndicator)) {
            view!!.isSelected = !view.isSelected
            requireView().findViewById<BabyChartView>(R.id.nightReportChart).setShowAway(view.isSelected)
        } else if (view == requireView().findViewById<TextView>(R.id.activeIndicator)) {
            view!!.isSelected = !view.isSelected
            requireView().findViewById<BabyChartView>(R.id.nightReportChart).setShowActive(view.isSelected)
        } else if (view == requireView().findViewById<TextView>(R.id.restIndicator)) {
            view!!.isSelected = !view.isSelected
            requireView().findViewById<BabyChartView>(R.id.nightReportChart).setShowRest(view.isSelected)
        } else if (view == requireView().findViewById<RelativeLayout>(R.id.buyServiceHint)) {
            BabyServiceManager.activeService(activity!!, deviceManager)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.serviceExpireHint)
            || view == requireView().findViewById<Button>(R.id.renewButton)) {

            CloudRepository.getInstance().openPurchasePage()

        } else if (view == requireView().findViewById<TextView>(R.id.howitworks)) {
            startActivity(Intent(context!!, HowitWorksActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AntsLog.d(TAG, "onCreate")
        // Injection comes first so the lateinit managers are set before anything reads them.
        BabyModuleManager.babyCamComponent.inject(this)
        babyId = arguments?.getLong("baby_id", BabyInfo.BABYID_NOTSET)!!
        reportManager = BabyReportManager.instance(BabyModuleManager.user.profile.userId, babyId, "")
        // gmtStr must be replaced before getTodayZeroTime below, because every day boundary reads
        // it.
        gmtStr = arguments?.getString("device_timezone_id") ?: gmtStr

        currentDate = getTodayZeroTime()

        // Before 18:00 the chart starts at yesterday's 18:00, which is midnight minus six hours.
        // From 18:00 on it starts at today's 18:00. Example: at 20:00, baseTime is today's 18:00
        // expressed in seconds.
        if (System.currentTimeMillis() < getTodayTime(18)) {
            baseTime = currentDate/1000 - AHEAD_TIME_IN_SECONDS
        } else {
            baseTime = getTodayTime(18)/1000
        }

        if (babyId != BabyInfo.BABYID_NOTSET) {
            AntsLog.d("BabyReportFragment", "------------ unit = " + PreferenceHelper.getInstance().getInt(babyId.toString()+"_TEMP_UNIT", 1))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AntsLog.d(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_baby_report, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        AntsLog.d(TAG, "onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        AntsLog.d(TAG, "onDetach")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment becomes visible again, the host is cast to BabyDiaryActivity and given
        // currentDate. Any other host activity makes this cast throw a ClassCastException.
        if (!hidden) ((activity as BabyDiaryActivity).setDiaryTime(currentDate))
    }

    override fun onPause() {
        super.onPause()
        AntsLog.d(TAG, "onPause")
    }

    override fun onResume() {
        super.onResume()
        AntsLog.d(TAG, "onResume")

        // Rechecks the video on each resume, so a report opened before 10:00 picks up the video
        // once that time has passed.
        checkNightVideo(currentDate)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        AntsLog.d(TAG, "onViewCreated")

        // The popup content is inflated without a parent and kept for onClick.
        var motionLayout = layoutInflater.inflate(R.layout.popup_motion_log, null)
        motionlogView = motionLayout.findViewById(R.id.motionlog)

        motionlogPopup = getPopWindowByView(motionLayout)

        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.optionPanelButton).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.closePanel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.cryIndicator).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.awayIndicator).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.restIndicator).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.activeIndicator).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.nightReportImage).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.activeCard).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.buyServiceHint).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.serviceExpireHint).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.renewButton).setOnClickListener(this)

        requireView().findViewById<BabyChartView>(R.id.nightReportChart).setListener(object :BabyChartView.onCursorMoveListener {
            override fun onCursorMove(timestamp: Int, crying: Boolean, rest: Boolean, away: Boolean, active: Boolean) {
                // The chart reports cursor positions as seconds from baseTime. Adding baseTime and
                // multiplying by 1000 gives the epoch milliseconds that DateUtils formats as a
                // time of day.
                requireView().findViewById<TextView>(R.id.nightReportSelectedTime).text = DateUtils.formatDateTime(context, (timestamp + baseTime)*1000, DateUtils.FORMAT_SHOW_TIME)
                // Builds the label of each true flag, in the order crying, rest, away, active,
                // each followed by a comma. The last comma is then cut, and an empty string stays
                // empty.
                var status = ""
                if (crying) {
                    status += getString(R.string.baby_report_status4) + ","
                }
                if (rest) {
                    status += getString(R.string.baby_report_status2) + ","
                }
                if (away) {
                    status += getString(R.string.baby_report_status3) + ","
                }
                if (active) {
                    status += getString(R.string.baby_report_status1) + ","
                }
                if (status.length > 1) {
                    status = status.substring(0, status.length - 1)
                }
                requireView().findViewById<TextView>(R.id.nightReportSelectedStatus).text = status
            }
        })

        // All four indicators start selected, so the first click on each one turns its series off.
        requireView().findViewById<TextView>(R.id.cryIndicator).isSelected = true
        requireView().findViewById<TextView>(R.id.restIndicator).isSelected = true
        requireView().findViewById<TextView>(R.id.awayIndicator).isSelected = true
        requireView().findViewById<TextView>(R.id.activeIndicator).isSelected = true
        // The how-it-works label is wrapped in <u> so Html.fromHtml renders it underlined.
        requireView().findViewById<TextView>(R.id.howitworks).text = Html.fromHtml("<u>" + getString(R.string.baby_report_howitwork) + "</u>")
        requireView().findViewById<TextView>(R.id.howitworks).setOnClickListener(this)

        // Loads the day only after the click listeners and the cursor callback are in place.
        loadByTime(currentDate)
    }

    /**
     * Turns active dots into [timestamp - activeTime, timestamp] intervals relative to baseTime
     * and skips dots with activeValue 0. Example: baseTime 1000, timestamp 1700 and activeTime 300
     * give (400, 700).
     */
    fun parseActiveDot(sortedActiveDot: List<ActiveDot>): List<Pair<Long, Long>> {

        val finalTime = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, get(Calendar.DAY_OF_MONTH) - 1)
            set(Calendar.HOUR_OF_DAY, 10)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        System.currentTimeMillis()

        val result = ArrayList<Pair<Long, Long>>()
        for (activeDot in sortedActiveDot) {
            if (activeDot.activeValue == 0) {
                continue
            }

            val startTime = activeDot.timestamp - activeDot.activeTime
            result.add(Pair((startTime - baseTime), (activeDot.timestamp - baseTime)))
        }
        return result
    }

    /**
     * Does the same for cry, rest and away dots, using the time field as the duration; dots with
     * time 0 are skipped.
     */
    fun parseGeneralDot(sortedGeneralDot: List<GeneralDot>): List<Pair<Long, Long>> {

        val result = ArrayList<Pair<Long, Long>>()
        for (generalDot in sortedGeneralDot) {
            if (generalDot.time == 0) {
                continue
            }
            result.add(Pair<Long, Long>((generalDot.timestamp - generalDot.time - baseTime), generalDot.timestamp - baseTime))
        }
        return result
    }

    /**
     * Switches to another day, given as a midnight in milliseconds, and reloads. The chart start
     * is midnight minus six hours, except for today after 18:00, when it is today's 18:00, as in
     * onCreate.
     */
    fun setSelectedTime(selectedTime: Long) {
        currentDate = selectedTime
        val startTime = currentDate/1000
        baseTime = startTime - AHEAD_TIME_IN_SECONDS

        if (currentDate == getTodayZeroTime()) {
            if (System.currentTimeMillis() >= getTodayTime(18)) {
                baseTime = getTodayTime(18)/1000
            }
        }

        loadByTime(currentDate)
    }

    /**
     * Looks for the first device that reports babyCamSupport. The hint appears, and the night
     * video image is hidden, only if that device has a non-empty uid; otherwise the hint is
     * hidden.
     */
    fun showBuyServiceHint() {
        var uid = ""
        var nickname = ""
        for (device in deviceManager.getDevices()) {
            if (device.supportsFeature(DeviceFeature.babyCamSupport)) {
                uid = device.uid
                nickname = device.nickname
                break
            }
        }
        if (!TextUtils.isEmpty(uid)) {
            requireView().findViewById<RelativeLayout>(R.id.buyServiceHint).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.nightReportImage).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.buyServiceHint).visibility = View.GONE
        }
    }

    /**
     * Hides both the night report and the environment report and shows both of their empty texts
     * together.
     */
    fun showNoReport() {
        requireView().findViewById<TextView>(R.id.emptyNightReport).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.nightReport).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.emptyEnvironmentReport).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.environmentReport).visibility = View.GONE
    }

    fun showNoVideoYet() {
        requireView().findViewById<LinearLayout>(R.id.noVideoYet).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.nightReportImage).visibility = View.GONE
    }

    fun showOptionPanel() {
        requireView().findViewById<CardView>(R.id.optionPanel).visibility = View.VISIBLE
    }

    fun showReport() {
        requireView().findViewById<TextView>(R.id.emptyNightReport).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.nightReport).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.emptyEnvironmentReport).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.environmentReport).visibility = View.VISIBLE
    }

    fun showServiceExpired() {
        requireView().findViewById<LinearLayout>(R.id.serviceExpireHint).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.nightReportImage).visibility = View.GONE
    }

    fun updateNightSummary( data: JsonObject) {
        val timeInBed = data.get("inbedTime").asInt
        val cryingTimes = data.get("cryTimes").asInt
        val active = data.get("activeTime").asInt
        val rest = data.get("restTime").asInt
    }

    /**
     * @param timeInBed 只有晚上时候所在的床的时间总时间（单位：s）
     * @param cryTimes 哭的次数
     * @param activeTime 有检测到宝宝动作的时间（单位：s）
     * @param restTime 停留在床上空闲的时间（没有动作的时间）
     */
    fun updateNightSummary(timeInBed: Int, cryTimes: Int, activeTime: Int, restTime: Int) {

        // Each duration is in seconds. At one hour or more, it shows the hours and the remaining
        // minutes; below one hour, it shows whole minutes in the hours field with the fixed
        // baby_report_time4 text beside it. Example: 5400 shows 1 and 30 minutes, and 1500 shows
        // 25.
        var hours = timeInBed/3600
        if (hours > 0) {
            requireView().findViewById<TextView>(R.id.timeInBedHours).text = hours.toString()
            var minutes = (timeInBed % 3600)/60
            requireView().findViewById<TextView>(R.id.timeInBedMinutes).text = getString(R.string.baby_report_time2, minutes)
        } else {
            requireView().findViewById<TextView>(R.id.timeInBedHours).text = (timeInBed/60).toString()
            requireView().findViewById<TextView>(R.id.timeInBedMinutes).setText(R.string.baby_report_time4)
        }

        requireView().findViewById<TextView>(R.id.babyCryTimes).text = cryTimes.toString()

        hours = activeTime/3600
        if (hours > 0) {
            requireView().findViewById<TextView>(R.id.activeHours).text = hours.toString()
            var minutes = (activeTime % 3600)/60
            requireView().findViewById<TextView>(R.id.activeMinutes).text = getString(R.string.baby_report_time2, minutes)
        } else {
            requireView().findViewById<TextView>(R.id.activeHours).text = (activeTime/60).toString()
            requireView().findViewById<TextView>(R.id.activeMinutes).setText(R.string.baby_report_time4)
        }

        hours = restTime/3600
        if (hours > 0) {
            requireView().findViewById<TextView>(R.id.restHours).text = hours.toString()
            val minutes = (restTime % 3600)/60
            requireView().findViewById<TextView>(R.id.restTimeInMinutes).text = getString(R.string.baby_report_time2, minutes)
        } else {
            requireView().findViewById<TextView>(R.id.restHours).text = (restTime/60).toString()
            requireView().findViewById<TextView>(R.id.restTimeInMinutes).setText(R.string.baby_report_time4)
        }
    }

    inner class DotData {
        lateinit var dot: Pair<Long, Long>
        var type = 0

        constructor(dot: Pair<Long, Long>, type: Int) {
            this.dot = dot
            this.type = type
        }
    }
}
