// TEMP shared: stand-in for the first-commit CloudImageManager (part "image" brings the real one
// in), with the calls of the cloud video screen; it finds no images. Dropped at merge.
package com.syvolin.cloud.newCloud.image

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.util.ResultCallback

class CloudImageManager(val userDataSource: Account, private val deviceDataSource: DeviceManager) {

    fun queryCloudImagesForDay(videoDayList: List<CloudVideoDay>, cameraInfoUID: String, imagePincode: String,
                               timestamp: Long, callbackObj: ResultCallback<List<CloudImageInfo>>) {
        callbackObj.onSuccess(ArrayList())
    }

    fun loadCloudImagesByDays(videoDayList: List<CloudVideoDay>, cameraInfoUID: String, imagePincode: String,
                              timestamp: Long, days: Int, fetchOnline: Boolean,
                              callbackObj: ResultCallback<List<CloudImageInfo>>) {
        callbackObj.onSuccess(ArrayList())
    }
}
