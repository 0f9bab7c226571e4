package com.syvolin.yiplayer.player

import com.syvolin.base.bean.SeekBarEvent
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import java.util.ArrayList

/**
 * What the cloud playback tells its screen: the days with video, the events of a day, the images,
 * the play position and the loading state.
 */
interface PlayerCallback {
    fun disableEditControls()

    fun setCameraEvents(days: ArrayList<CloudVideoDay>?, position: Int, eventArrayList: ArrayList<SeekBarEvent>)

    fun updateEmptyPrompt()

    fun setProgressFromPlayer(progress: Long)

    fun setVideoSeekBarEnabled(isEnabled: Boolean)

    fun onCloudVideoDaysLoaded(list: ArrayList<CloudVideoDay>)

    fun onCloudEventsLoaded(events: ArrayList<SeekBarEvent>?)

    fun onPlayerTimeChanged(time: Long)

    fun onHlsLoadingChanged(isLoading: Boolean)

    fun setQuickViewData(list: ArrayList<CloudVideoDay>, timeStamp: String?, position: Int)

    fun clearCloudData()

    fun onCloudImagesLoaded(list: MutableList<CloudImageInfo>)

    fun updateImagePosition()

    fun onDatePositionChanged(position: Int)
}
