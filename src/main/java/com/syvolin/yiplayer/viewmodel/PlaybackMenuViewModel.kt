/*
 * Holds the playback screen's UI state as LiveData, with defaults set in init: menu visible, times
 * 0, sort mode, rotation and selected index 0. The setters write with .value and must be called on
 * the main thread. setCloudDays is the exception: it is synchronized and publishes with postValue,
 * so any thread may call it. updateVideoSize computes a 16:9 player size in pixels that callers
 * read through width and height.
 */
package com.syvolin.yiplayer.viewmodel

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.base.view.calendar.CalendarDay
import com.syvolin.cloud.newCloud.bean.CloudVideoDay

class PlaybackMenuViewModel() : AutoDisposeViewModel() {
    var width: Int = 0
        private set
    var height: Int = 0
        private set

    /**
     * A plain field rather than LiveData, so changes to it notify no one.
     */
    var fullScreen = false

    val menuVisibleLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val startTimeLiveData: MutableLiveData<Long> = MutableLiveData()
    val endTimeLiveData: MutableLiveData<Long> = MutableLiveData()
    /**
     * Merged across every setCloudDays call and never cleared, so days from earlier calls stay in
     * the calendar.
     */
    private val cloudDays: HashSet<CloudVideoDay> = HashSet()
    val calendarDaysLiveData: MutableLiveData<Array<CalendarDay>> = MutableLiveData()
    val screenRotationLiveData: MutableLiveData<Int> = MutableLiveData()

    val sortModeLiveData: MutableLiveData<Int> = MutableLiveData()
    val selectedIndexLiveData: MutableLiveData<Int> = MutableLiveData()

    init {
        menuVisibleLiveData.value = true
        startTimeLiveData.value = 0L
        endTimeLiveData.value = 0L
        sortModeLiveData.value = 0
        screenRotationLiveData.value = 0
        selectedIndexLiveData.value = 0
    }
    
    fun setEndTime(endTime: Long) {
        endTimeLiveData.value = endTime
    }

    fun setSortMode(mode: Int) {
        sortModeLiveData.value = mode
    }

    fun setSelectedIndex(index: Int) {
        selectedIndexLiveData.value = index
    }

    fun setScreenRotation(orientation: Int) {
        screenRotationLiveData.value = orientation
    }

    fun setStartTime(startTime: Long) {
        startTimeLiveData.value = startTime
    }

    @Synchronized
    fun setCloudDays(days: List<CloudVideoDay>) {
        val newDays = days.toHashSet()
        // Removing first makes each new day replace an equal older one; addAll alone keeps the
        // existing element when an equal one is added.
        cloudDays.removeAll(newDays)
        cloudDays.addAll(newDays)
        val calendardays: MutableList<CalendarDay> = ArrayList()
        for (day in cloudDays) {
            if (day.isHasVideo) {
                // timeStamp is scaled by 1000 before conversion; days with no video or with a null
                // conversion result are left out.
                val calendarDay = TimeUtils.toCalendarDay(day.timeStamp * 1000)
                if (calendarDay != null) {
                    calendardays.add(calendarDay)
                }
            }
        }
        // The array follows HashSet iteration order, not date order.
        calendarDaysLiveData.postValue(calendardays.toTypedArray())
    }

    fun toggleMenu() {
        Log.d("MenuLog","-----------------1 showMenuData.value = "+menuVisibleLiveData.value)
        // The !! relies on the true default set in init; if the value has been set to null, this
        // throws.
        val visible = menuVisibleLiveData.value!!
        menuVisibleLiveData.value = !visible
        Log.d("MenuLog","-----------------2 showMenuData.value = "+menuVisibleLiveData.value)
    }

    fun hideMenu() {
        menuVisibleLiveData.value = false
    }

    fun updateVideoSize(context: Context) {
        // 16:9, limited by the screen height
        val dm: DisplayMetrics = context.resources.displayMetrics
        // For example, 1080 x 2340 gives height 1080*9/16 = 607, truncated by integer division;
        // 2340 x 1080 gives 1316, which is taller than the screen, so height becomes 1080 and
        // width 1080*16/9 = 1920.
        width = dm.widthPixels
        height = width * 9 / 16
        if (height > dm.heightPixels) {
            height = dm.heightPixels
            width = height * 16 / 9
        }
    }

    /**
     * Runs only if this object is added as an observer of a lifecycle, and it only logs.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        Log.d(
            "MultiPlayerFragment2",
            "------MultiPlayerViewModel-----Lifecycle.Event.ON_RESUME--- "
        )
    }

}
