/*
 * Reads the intent extras and builds both fragments from one set of arguments. Both fragments go
 * into the same container, with one of them hidden, and then the diary calendar is fetched to set
 * the date picker's range. A day picked in the picker is turned into millis in the camera's time
 * zone and passed through selectDay to the header, the diary list and the report. Every date
 * conversion here uses timezoneId. The picker's months are 1-based, so they are shifted to and
 * from Calendar's 0-based months.
 */
package com.syvolin.babycam.diary

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syvolin.babycam.BabyDiaryManager
import com.syvolin.babycam.BabyModuleManager
import com.syvolin.babycam.BabyReportFragment
import com.syvolin.babycam.R
import com.syvolin.babycam.util.DateUtil
import com.syvolin.babycam.view.ScrollDatePicker
import com.syvolin.base.ui.SimpleBarRootActivity
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Calendar
import java.util.TimeZone

/**
 * The baby's diary and reports (extras "baby_id", "baby_info", "device_timezone_id" and
 * "baby_show_fragment": SHOW_DIARY, the default, or SHOW_REPORT), one tab each. The days of the
 * diary calendar (bs/v8/diary/calendar) set the range of the date picker, from the first day with
 * entries to today; a picked day loads the diary of that day and its report. The date at the top
 * follows the list (setDiaryTime).
 */
class BabyDiaryActivity : SimpleBarRootActivity() {
    /**
     * Stays 0 when the intent carries no "baby_id".
     */
    private var babyId: Long = 0
    /**
     * Falls back to the phone's time zone when the intent names none.
     */
    private var timezoneId: String? = null
    private lateinit var diaryFragment: BabyDiaryFragment
    private lateinit var reportFragment: BabyReportFragment
    private lateinit var tvDiaryTime: TextView
    private lateinit var datePicker: ScrollDatePicker

    /**
     * The days of the diary calendar, as the server gave them.
     */
    var calendarDays: List<BabyDiary.BabyDiaryCalendar> = emptyList()
        /**
         * Only loadCalendar replaces the list; other classes can read it but not set it.
         */
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_diary)
        setTitle(R.string.baby_diary_title)
        babyId = intent.getLongExtra("baby_id", 0)
        timezoneId = intent.getStringExtra("device_timezone_id") ?: TimeZone.getDefault().id
        tvDiaryTime = findViewById(R.id.tvDiaryTime)
        datePicker = findViewById(R.id.datePicker)
        findViewById<View>(R.id.tvTabDiary).setOnClickListener(this)
        findViewById<View>(R.id.tvTabReport).setOnClickListener(this)
        findViewById<View>(R.id.ivCalendar).setOnClickListener(this)

        val args = Bundle()
        args.putLong("baby_id", babyId)
        args.putString("device_timezone_id", timezoneId)
        diaryFragment = BabyDiaryFragment()
        diaryFragment.arguments = args
        reportFragment = BabyReportFragment()
        // Each fragment gets its own copy of the bundle, so a change to one fragment's arguments
        // cannot reach the other.
        reportFragment.arguments = Bundle(args)
        // Any value other than SHOW_REPORT, including a missing extra, opens on the diary tab.
        val showReport = intent.getIntExtra("baby_show_fragment", SHOW_DIARY) == SHOW_REPORT
        // commitNow runs the transaction at once, so both fragments are already added when the tab
        // is marked and when a picked day reaches them.
        supportFragmentManager.beginTransaction()
                .add(R.id.flBabyContent, diaryFragment)
                .add(R.id.flBabyContent, reportFragment)
                .hide(if (showReport) diaryFragment else reportFragment)
                .commitNow()
        selectTab(showReport)
        // The header shows today until the diary list reports its own date through setDiaryTime.
        setDiaryTime(System.currentTimeMillis())

        datePicker.setOnSelectListener { year, month, day ->
            val calendar = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
            // clear() zeroes every field, so the time built from the picked day is 00:00 in the
            // camera's zone, not the current time of day.
            calendar.clear()
            // The picker's month 1 becomes Calendar's 0 (January).
            calendar.set(year, month - 1, day)
            selectDay(calendar.timeInMillis)
        }
        loadCalendar()
    }

    private fun loadCalendar() {
        BabyDiaryManager.instance(BabyModuleManager.user.getUserId(), babyId).getDiaryCalendar(babyId)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe({ days ->
                    calendarDays = days
                    // Uses the earliest day the server returned. With an empty list the range
                    // starts now, so the picker offers only today.
                    val first = days.minByOrNull { it.date }?.date ?: System.currentTimeMillis()
                    val start = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
                    start.timeInMillis = first
                    // The end of the range is the current time in the camera's zone, that is,
                    // today.
                    val end = Calendar.getInstance(TimeZone.getTimeZone(timezoneId))
                    // Adds 1 to both months for the picker's 1-based months. If the request fails,
                    // the picker keeps whatever range it had before.
                    datePicker.setDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
                            end.get(Calendar.YEAR), end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH))
                }, { it.printStackTrace() })
    }

    /**
     * Shows the diary and the report of the day that starts at (or holds) time.
     */
    fun selectDay(time: Long) {
        val day = DateUtil.getTodayMilliSeconds(time, timezoneId)
        // Closes the picker once a day is chosen.
        datePicker.visibility = View.GONE
        // The same day value goes to the header and to both fragments, so all three show the same
        // date.
        setDiaryTime(day)
        diaryFragment.loadDiaryForSelectTime(day)
        reportFragment.setSelectedTime(day)
    }

    fun setDiaryTime(time: Long) {
        // Formatted in the camera's time zone, matching the dates the picker produces.
        tvDiaryTime.text = DateUtil.formatToYearMonthDay(time, TimeZone.getTimeZone(timezoneId))
    }

    private fun selectTab(report: Boolean) {
        findViewById<View>(R.id.tvTabDiary).isSelected = !report
        findViewById<View>(R.id.tvTabReport).isSelected = report
    }

    /**
     * Handles both tabs and the calendar icon; onCreate registered the activity as their click
     * listener.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvTabDiary, R.id.tvTabReport -> {
                val report = v.id == R.id.tvTabReport
                // Shows the tapped tab's fragment and hides the other. Tapping the tab that is
                // already open changes nothing.
                supportFragmentManager.beginTransaction()
                        .show(if (report) reportFragment else diaryFragment)
                        .hide(if (report) diaryFragment else reportFragment)
                        .commitNow()
                selectTab(report)
            }
            R.id.ivCalendar -> {
                // The calendar icon opens and closes the picker; picking a day also closes it.
                datePicker.visibility = if (datePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    companion object {
        /**
         * Values of the "baby_show_fragment" extra.
         */
        const val SHOW_DIARY = 0
        const val SHOW_REPORT = 1
    }
}
