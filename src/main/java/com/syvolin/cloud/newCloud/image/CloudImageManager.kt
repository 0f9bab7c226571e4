/*
 * Builds sorted lists of cloud camera images for a device and time range. It combines rows from
 * the CloudDeviceSync store, images fetched through CloudRepository and images from the optional
 * CloudFacade.imageSource, and answers through a ResultCallback. Server images become
 * CloudImageInfo rows carrying a creation time, an id made of uid and time, a URL expiry read from
 * the URL and a header id for the quarter of the local day the image falls in. Before a list is
 * returned, updateCloudImageUrls refreshes the URLs when the first or last entry has expired.
 * loadCloudImagesByDays runs one request pair per day and collects the results in imageCache
 * through handleCloudImageInfo; the cache is shared and cleared at the start of every such call.
 */
package com.syvolin.cloud.newCloud.image

import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceFeature
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.log.AppLogger
import com.syvolin.base.prefs.TimeUtils
import com.syvolin.cloud.newCloud.CloudFacade
import com.syvolin.cloud.newCloud.bean.CloudImageInfo
import com.syvolin.cloud.newCloud.bean.CloudImageInfoObject
import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.util.ResultCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

/**
 * Takes the account, whose isExpired flag is used when parsing creation times, and the device
 * lookup that decides filtering and whether the sync side runs.
 */
class CloudImageManager(
        val userDataSource: Account,
        private val deviceDataSource: DeviceManager
) {
    val logTag = "CloudImageManager"

    /**
     * Keyed by createTime in ms, so of two images with the same creation time only the one written
     * last survives. It is filled only by handleCloudImageInfo and cleared by
     * loadCloudImagesByDays.
     */
    private val imageCache: MutableMap<Long, CloudImageInfo> = HashMap()

    /**
     * Keeps an image unless its video day has no video, or its device detects motion, has no
     * in-service cloud plan and the image is over 24 hours old. Devices that are not found, or
     * that have motion detection off, keep every image that passes the video-day check. Example:
     * if now minus createTime is 90,000,000 ms, that exceeds 86,400,000, so the image is dropped
     * for a motion-detecting device without active cloud service.
     */
    private fun filterImagesByVideoDays(
            infos: List<CloudImageInfo>,
            videoDayList: List<CloudVideoDay>
    ): List<CloudImageInfo> {
        val filteredImages = mutableListOf<CloudImageInfo>()
        // Read once, so every image in the batch is aged against the same instant.
        val currentTimeMillis = System.currentTimeMillis()

        for (info in infos) {
            // ignore alert if no video
            val device = deviceDataSource.findDevice(info.uid)
            var timeOfDayHasNoVideo = false

            // Walks the days from the end and stops at the first whose start is at or before the
            // image. timeStamp is in seconds, so it is multiplied by 1000 to compare with
            // createTime in ms. With days in ascending order this picks the latest day starting at
            // or before the image. When no day matches, the flag stays false and the image is
            // kept.
            for (item in videoDayList.reversed()) {
                if (info.createTime >= item.timeStamp * 1000) {
                    timeOfDayHasNoVideo = !item.isHasVideo
                    break
                }
            }

            if (timeOfDayHasNoVideo) {
                AppLogger.d(logTag, "no cloud, ignore alert")
                continue
            }

            if (device != null && device.isMotionDetected) {
                val cloudInfo = CloudRepository.getInstance()
                        .getDeviceCloudInfo(info.uid)
                // An active cloud plan exempts the image from the 24-hour age limit checked next.
                if (cloudInfo != null && cloudInfo.isInService()) {
                    AppLogger.d(logTag, "ignore device with cloud ${device.roomName}")
                    filteredImages.add(info)
                    continue
                }

                if (currentTimeMillis - info.createTime
                        > 86400000L
                ) {
                    AppLogger.d(logTag, "remove alert info ${info.id}")
                    continue
                }

                filteredImages.add(info)
            } else {
                filteredImages.add(info)
            }
        }

        return filteredImages
    }

    /**
     * Requests the range with 0 as the second argument (updateCloudImageUrls passes a URL expiry
     * there), converts each image, sorts the batch and caches it in CloudDeviceSync. The callback
     * carries no images, so callers read the store afterwards. It gets onSuccess(true) even when
     * nothing came back, and onFailure only on a stream error.
     */
    private fun getImagesFromServer(
            cameraInfoUID: String,
            imagePincode: String,
            startTime: Long,
            endTime: Long,
            page: Int,
            pageNumber: Int,
            callback: ResultCallback<Boolean>
    ) {
        CloudRepository.getInstance()
                .fetchCloudImages(
                        cameraInfoUID,
                        0,
                        startTime,
                        endTime,
                        imagePincode
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ResultObserver<CloudImageInfoObject>() {
                    override fun onNext(imageInfoObject: CloudImageInfoObject) {
                        AppLogger.d(
                                logTag,
                                "getCloudImages response:---------------------" + imageInfoObject.images?.size
                        )
                        AppLogger.d(
                                logTag,
                                "getCloudImages response:---------------------" + imageInfoObject.iv
                        )
                        // A null or empty image list skips conversion and caching but still
                        // reports success below.
                        if (!imageInfoObject.images.isNullOrEmpty()) {
                            val data = mutableListOf<CloudImageInfo>()
                            for (imageInfo in imageInfoObject.images) {
                                val info = CloudImageInfo()
                                info.uid = cameraInfoUID
                                info.dateIndex = 0
                                info.type = imageInfo.type
                                info.imageUrl = imageInfo.url
                                // The creation time comes from the URL through
                                // TimeUtils.parseCreateTime. The id then joins uid and time, so
                                // two images of one camera in the same millisecond share an id.
                                info.createTime =
                                    TimeUtils.parseCreateTime(info.imageUrl, userDataSource.isExpired)
                                info.id = info.uid + "_" + info.createTime
                                // Takes the ten characters after "Expires=" as the expiry.
                                // substring throws if fewer than ten remain, and toLong throws if
                                // they are not all digits.
                                if (info.imageUrl.contains("Expires=")) {
                                    val expiredTimeStr = info.imageUrl.substring(
                                        info.imageUrl.indexOf("Expires=") + "Expires=".length,
                                        info.imageUrl.indexOf("Expires=") + "Expires=".length + 10
                                    )
                                    info.expireTime = expiredTimeStr.toLong()
                                }

                                // Calendar.getInstance uses the default time zone, so both the
                                // quarter and the midnight below are local.
                                val c = Calendar.getInstance()
                                c.timeInMillis = info.createTime
                                val hour = c[Calendar.HOUR_OF_DAY]
                                var offset = 0
                                // Buckets the hour into a quarter of the day: hours 0–5 give 0,
                                // 6–11 give 1, 12–17 give 2 and 18–23 give 3.
                                if (hour >= 0 && hour < 6) {
                                    offset = 0
                                } else if (hour >= 6 && hour < 12) {
                                    offset = 1
                                } else if (hour >= 12 && hour < 18) {
                                    offset = 2
                                } else if (hour >= 18 && hour < 24) {
                                    offset = 3
                                }

                                // Truncates to local midnight so that headerId becomes midnight in
                                // ms plus the quarter. Example: an image at 14:30 has hour 14 and
                                // offset 2, so its headerId is that day's midnight plus 2, and all
                                // images in that quarter share it.
                                c[Calendar.HOUR_OF_DAY] = 0
                                c[Calendar.MINUTE] = 0
                                c[Calendar.SECOND] = 0
                                c[Calendar.MILLISECOND] = 0
                                info.headerId = c.timeInMillis + offset
                                // Keeps the first 16 characters of the password; a shorter
                                // password makes substring throw.
                                info.imagePassword = imageInfo.password.substring(0, 16)
                                data.add(info)
                            }

                            // sort() uses CloudImageInfo's own Comparable ordering.
                            data.sort()

                            AppLogger.d(
                                    logTag,
                                    "getImagesFromServer success startTime:" + startTime + ",endTime:" + endTime + ",data size:" + data.size
                            )
                            CloudDeviceSync.getInstance().cacheImages(data)
                        }
                        callback.onSuccess(true)
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        callback.onFailure()
                    }
                })
    }

    /**
     * 图片处理回调
     */
    private fun handleCloudImageInfo(
            query: Boolean,
            videoDayList: List<CloudVideoDay>,
            syncState: Int,
            hotState: Int,
            cloudImages: MutableList<CloudImageInfo>,
            alertImages: MutableList<CloudImageInfo>,
            callback: ResultCallback<List<CloudImageInfo>>,
            index: Int,
            status: Array<Int?>
    ) {
        // syncState and hotState are copies of one day's asyncStatus pair taken at call time. In
        // it, 0 means pending, 1 means failed (hot starts at 1) and 2 means done. The method waits
        // while either is pending and reports failure when both are 1. Example: when the sync side
        // fails while hot is still at its initial 1, the outer callback gets onFailure. Otherwise
        // it merges when query is true, marks the day and may deliver.
        AppLogger.d(logTag, "handleCloudImageInfo isSynced1:" + syncState + ",isSynced2:" + hotState)
        if (syncState == 0 || hotState == 0) {
            return
        }

        if (syncState == 1 && hotState == 1) {
            callback.onFailure()
            return
        }

        // Alert images are written before cloud images, so a cloud entry replaces an alert entry
        // with the same createTime.
        if (query) {
            for (alertInfo in alertImages) {
                var timeOfDayHasNoVideo = false

                // Uses the same day lookup as filterImagesByVideoDays, so alert images on days
                // without video are not cached.
                for (item in videoDayList.reversed()) {
                    if (alertInfo.createTime >= item.timeStamp * 1000) {
                        timeOfDayHasNoVideo = !item.isHasVideo
                        break
                    }
                }

                if (timeOfDayHasNoVideo) {
                    AppLogger.d(logTag, "no cloud, ignore alert")
                } else {
                    imageCache[alertInfo.createTime] = alertInfo
                }
            }

            for (cloudInfo in cloudImages) {
                imageCache[cloudInfo.createTime] = cloudInfo
            }
        }

        // Any non-null value marks the day as handled. A day can be marked again as its sync and
        // hot results arrive one after the other.
        status[index] = 0

        // callback
        var completed = true
        // The result is delivered only when every day slot is non-null. Each delivery sorts a copy
        // of the whole cache, so it holds everything merged so far across all days.
        for (s in status) {
            if (s == null) {
                completed = false
                break
            }
        }

        if (completed) {
            AppLogger.d(logTag, "handle cloud image succes")

            val list = mutableListOf<CloudImageInfo>()
            list.addAll(imageCache.values)
            list.sort()

            callback.onSuccess(list)
        }
    }

    /**
     * Delegates to CloudDeviceSync.hasImages without converting start and end.
     */
    fun hasCloudImagesInRange(uid: String, start: Long, end: Long): Boolean {
        return CloudDeviceSync.getInstance().hasImages(uid, start, end)
    }

    /**
     * Takes times in seconds and first reads the store in ms, with limit and firstResponde passed
     * to that query. Offline, it returns those local rows, URL-refreshed if needed. Online, it
     * merges imageSource results with the local rows, or falls back to the local rows when the
     * loader errors. callbackObj.onFailure is never called on any path here.
     */
    private fun fetchCloudImages(
            videoDayList: List<CloudVideoDay>,
            cameraInfoUID: String,
            imagePincode: String,
            fromTime: Long,
            endTime: Long,
            firstResponde: Boolean,
            limit: Int,
            fetchOnline: Boolean,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        // Converts seconds to ms for the store; for example, 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        val start = fromTime * 1000
        val end = endTime * 1000

        val localResult = CloudDeviceSync
                .getInstance()
                .queryImages(cameraInfoUID, start, end, limit, firstResponde)

        // updateCloudImageUrls reads first() and last(), so an empty list is answered directly
        // instead of being passed to it.
        if (!fetchOnline) {
            if (localResult.isNotEmpty()) {
                updateCloudImageUrls(
                        cameraInfoUID,
                        imagePincode,
                        localResult,
                        start,
                        end,
                        -1,
                        -1,
                        firstResponde,
                        callbackObj
                )
            } else {
                callbackObj.onSuccess(localResult)
            }

            return
        }

        // With no image source from the host, the cloud's own images are pulled into the local
        // store and read back from it, so the callback is still answered.
        val loader = CloudFacade.imageSource?.loadImages(
                cameraInfoUID,
                fromTime,
                endTime,
                listOf(1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 20, 21, 22, 23, 24, 27, 28, 29, 30)
        )
        if (loader == null) {
            // The seconds-based fromTime and endTime are passed rather than start and end, because
            // the offline re-entry multiplies by 1000 again.
            fetchImagesWithFallback(videoDayList, cameraInfoUID, imagePincode, fromTime, endTime,
                    true, callbackObj)
            return
        }

        loader
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(object : ResultObserver<List<CloudImageInfo>>() {

                    // Remote items are filtered by video day first. Local rows are then written
                    // over remote ones with the same createTime, so the store's copy wins.
                    override fun onNext(infos: List<CloudImageInfo>) {
                        val map = HashMap<Long, CloudImageInfo>()
                        for (item in filterImagesByVideoDays(infos, videoDayList)) {
                            map[item.createTime] = item
                        }
                        for (item in localResult) {
                            map[item.createTime] = item
                        }

                        val result = mutableListOf<CloudImageInfo>()
                        result.addAll(map.values)
                        result.sort()

                        if (result.isNotEmpty()) {
                            updateCloudImageUrls(
                                    cameraInfoUID,
                                    imagePincode,
                                    result,
                                    start,
                                    end,
                                    -1,
                                    -1,
                                    firstResponde,
                                    callbackObj
                            )
                        } else {
                            callbackObj.onSuccess(result)
                        }
                    }

                    // On a loader error the local rows alone are answered through onSuccess.
                    override fun onError(t: Throwable) {
                        super.onError(t)
                        if (localResult.isNotEmpty()) {
                            updateCloudImageUrls(
                                    cameraInfoUID,
                                    imagePincode,
                                    localResult,
                                    start,
                                    end,
                                    -1,
                                    -1,
                                    firstResponde,
                                    callbackObj
                            )
                        } else {
                            callbackObj.onSuccess(localResult)
                        }
                    }
                })
    }

    /**
     * Only the first and last entries are checked for isExpire. If either has expired, new URLs
     * are requested for the span between their creation times, extended by one day, and the list
     * is re-read from the store. Requires a non-empty list, because first() and last() throw
     * otherwise. page and size are accepted as arguments.
     */
    private fun updateCloudImageUrls(
            cameraInfoUID: String,
            imagePincode: String,
            cloudImages: List<CloudImageInfo>,
            fromTime: Long,
            endTime: Long,
            page: Int,
            size: Int,
            firstRespond: Boolean,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        val firstInfo = cloudImages.first()
        val lastInfo = cloudImages.last()

        var updateStartTime: Long
        var updateEndTime: Long

        if (!firstInfo.isExpire && !lastInfo.isExpire) {
            callbackObj.onSuccess(cloudImages)
            return
        }

        AppLogger.d(logTag, "updateCloudImageUrlFromServer lastInfo isExpire")

        updateStartTime = lastInfo.createTime
        updateEndTime = firstInfo.createTime

        // Swaps so the start is never after the end, whichever way the list is sorted.
        if (updateStartTime > updateEndTime) {
            updateStartTime = updateEndTime.also { updateEndTime = updateStartTime }
        }

        // Converts ms to seconds and extends the end by 86,400 s. Example: create times of
        // 1,700,000,000,000 and 1,700,050,000,000 ms give a range from 1,700,000,000 to
        // 1,700,136,400 s.
        updateStartTime /= 1000L
        updateEndTime /= 1000L
        updateEndTime += 86400L
        // Asks for URLs that expire one day from now, in seconds.
        val urlExpireTime = System.currentTimeMillis() / 1000L + 86400L

        AppLogger.d(logTag, "updateStartTime:$updateStartTime,updateEndTime:$updateEndTime")
        // There is no observeOn here, so onNext, onError and the callbacks they make run on
        // whatever thread the repository's stream emits on.
        CloudRepository.getInstance()
                .fetchCloudImages(
                        cameraInfoUID,
                        urlExpireTime,
                        updateStartTime,
                        updateEndTime,
                        imagePincode
                )
                .subscribe(object : ResultObserver<CloudImageInfoObject>() {
                    override fun onNext(imageInfoObject: CloudImageInfoObject) {
                        // Converts exactly as getImagesFromServer does, including the same expiry,
                        // quarter and password handling.
                        if (imageInfoObject.images != null && imageInfoObject.images.isNotEmpty()) {
                            val data = mutableListOf<CloudImageInfo>()
                            for (imageInfo in imageInfoObject.images) {
                                val info = CloudImageInfo()
                                info.uid = cameraInfoUID
                                info.dateIndex = 0
                                info.type = imageInfo.type
                                info.imageUrl = imageInfo.url
                                info.createTime =
                                    TimeUtils.parseCreateTime(info.imageUrl, userDataSource.isExpired)
                                info.id = info.uid + "_" + info.createTime
                                if (info.imageUrl.contains("Expires=")) {
                                    val expiredTimeStr = info.imageUrl.substring(
                                        info.imageUrl.indexOf("Expires=") + "Expires=".length,
                                        info.imageUrl.indexOf("Expires=") + "Expires=".length + 10
                                    )
                                    info.expireTime = expiredTimeStr.toLong()
                                }

                                val c = Calendar.getInstance()
                                c.timeInMillis = info.createTime
                                val hour = c[Calendar.HOUR_OF_DAY]
                                var offset = 0
                                if (hour >= 0 && hour < 6) {
                                    offset = 0
                                } else if (hour >= 6 && hour < 12) {
                                    offset = 1
                                } else if (hour >= 12 && hour < 18) {
                                    offset = 2
                                } else if (hour >= 18 && hour < 24) {
                                    offset = 3
                                }

                                c[Calendar.HOUR_OF_DAY] = 0
                                c[Calendar.MINUTE] = 0
                                c[Calendar.SECOND] = 0
                                c[Calendar.MILLISECOND] = 0
                                info.headerId = c.timeInMillis + offset
                                info.imagePassword = imageInfo.password.substring(0, 16)
                                data.add(info)
                            }
                            data.sort()

                            // Writes the refreshed rows and re-reads the caller's ms range with
                            // limit -1. The answer therefore comes from the store, not from the
                            // converted batch, and it ignores the limit used for the first local
                            // query.
                            CloudDeviceSync
                                    .getInstance()
                                    .updateImages(data)

                            val qResult = CloudDeviceSync
                                    .getInstance()
                                    .queryImages(
                                            cameraInfoUID,
                                            fromTime,
                                            endTime,
                                            -1,
                                            firstRespond
                                    )

                            callbackObj.onSuccess(qResult)
                        } else {
                            // When the response is empty, and also on error below, the original
                            // list is answered as success, so a failed refresh still completes the
                            // request.
                            callbackObj.onSuccess(cloudImages)
                        }
                    }

                    override fun onError(t: Throwable) {
                        super.onError(t)
                        callbackObj.onSuccess(cloudImages)
                    }
                })
    }

    /**
     * Runs an online fetch over a seconds range, using count as the limit for the local query and
     * firstResponde false.
     */
    fun queryCloudImages(
            videoDayList: List<CloudVideoDay>,
            cameraInfoUID: String,
            imagePincode: String,
            fromTime: Long,
            endTime: Long,
            count: Int,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        fetchCloudImages(
                videoDayList,
                cameraInfoUID,
                imagePincode,
                fromTime,
                endTime,
                false,
                count,
                true,
                callbackObj
        )
    }

    /**
     * Covers one day of 86,400 s from timestamp, for example 1,700,000,000 to 1,700,086,400, with
     * no limit.
     */
    fun queryCloudImagesForDay(
            videoDayList: List<CloudVideoDay>,
            cameraInfoUID: String,
            imagePincode: String,
            timestamp: Long,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        fetchCloudImages(
                videoDayList,
                cameraInfoUID,
                imagePincode,
                timestamp,
                timestamp + 24 * 60 * 60,
                false,
                -1,
                true,
                callbackObj
        )
    }

    fun isCloudDataReady(): Boolean {
        return CloudDeviceSync.getInstance().isDataReady
    }

    /**
     * Queries the store with start 0, end 1 and limit 1. Returns the first row's createTime in ms,
     * or -1 when the query returns null or nothing.
     */
    private fun getLatestCreateTime(cameraInfoUID: String): Long {
        val images = CloudDeviceSync
                .getInstance()
                .queryImages(cameraInfoUID, 0, 1, 1, false)

        return if (!images.isNullOrEmpty()) {
            images[0].createTime
        } else -1
    }

    /**
     * Fetches from the server into the store, then handles success and failure alike. With
     * fetchOnline, it re-enters fetchCloudImages offline with no limit to read the store.
     * Otherwise it answers an empty list. The callback's onFailure is never used.
     */
    private fun fetchImagesWithFallback(
            videoDayList: List<CloudVideoDay>,
            cameraInfoUID: String,
            imagePincode: String,
            sTime: Long,
            eTime: Long,
            fetchOnline: Boolean,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        getImagesFromServer(
                cameraInfoUID,
                imagePincode,
                sTime,
                eTime,
                -1,
                -1,
                object : ResultCallback<Boolean> {
                    override fun onSuccess(result: Boolean?) {
                        if (fetchOnline) {
                            fetchCloudImages(
                                    videoDayList,
                                    cameraInfoUID,
                                    imagePincode,
                                    sTime,
                                    eTime,
                                    false,
                                    -1,
                                    false,
                                    callbackObj
                            )
                        } else {
                            callbackObj.onSuccess(ArrayList())
                        }
                    }

                    override fun onFailure() {
                        if (fetchOnline) {
                            fetchCloudImages(
                                    videoDayList, cameraInfoUID,
                                    imagePincode, sTime, eTime, false, -1, false,
                                    callbackObj
                            )
                        } else {
                            callbackObj.onSuccess(ArrayList())
                        }
                    }
                }
        )
    }

    /**
     * Loads a number of consecutive days from timestamp, given in seconds. Each day has a sync
     * side and a hot side, whose results are gathered through handleCloudImageInfo. Negative days
     * return without calling back. With zero days the loop never runs, so the callback is never
     * called.
     */
    fun loadCloudImagesByDays(
            videoDayList: List<CloudVideoDay>,
            cameraInfoUID: String,
            imagePincode: String,
            timestamp: Long,
            days: Int,
            fetchOnline: Boolean,
            callbackObj: ResultCallback<List<CloudImageInfo>>
    ) {
        if (days < 0) return

        imageCache.clear()

        // The sync side runs only for devices with cloudVideoAiIndexSupport; otherwise it is
        // marked done below with no images.
        val device = deviceDataSource.findDevice(cameraInfoUID)
        var shouldSync = false
        if (device != null && device.supportsFeature(DeviceFeature.cloudVideoAiIndexSupport)) {
            shouldSync = true
        }
        // Converts ms to seconds. With no rows, -1 / 1000 truncates to 0, so the check against
        // endTime fails and the server fallback path is taken.
        val latestCreateTime = getLatestCreateTime(cameraInfoUID) / 1000

        // Holds one slot per day, all starting at null; handleCloudImageInfo fills a slot and
        // delivers once none is null.
        val status = Array<Int?>(days) { null }
        for (i in 0 until days) {
            // Example: a timestamp of 1,700,000,000 with i = 2 gives a start of 1,700,172,800 and
            // an end of 1,700,259,200. The 24L keeps the product in Long.
            val startTime = timestamp + i * 24L * 60 * 60
            val endTime = startTime + 24 * 60 * 60
            // These are declared inside the loop so each day's callbacks capture their own state
            // pair and lists. Index 0 (sync) is set to pending, and index 1 (hot) starts at 1.
            val asyncStatus = intArrayOf(1, 1)
            val syncResp = mutableListOf<CloudImageInfo>()
            val hotResp = mutableListOf<CloudImageInfo>()
            asyncStatus[0] = 0

            if (shouldSync) {
                // When the store already holds an image newer than this day's end, the day is read
                // from the store: through fetchCloudImages offline when fetchOnline is set, or
                // marked done with no images otherwise. The else branch goes through the server
                // fallback first.
                if (latestCreateTime > endTime) {
                    if (fetchOnline) {
                        fetchCloudImages(videoDayList, cameraInfoUID,
                                imagePincode, startTime, endTime, false, -1, false,
                                object : ResultCallback<List<CloudImageInfo>> {
                                    override fun onSuccess(list: List<CloudImageInfo>?) {
                                        asyncStatus[0] = 2
                                        // list!! requires the callback to pass a non-null list.
                                        syncResp.addAll(list!!)
                                        handleCloudImageInfo(fetchOnline, videoDayList,
                                                asyncStatus[0], asyncStatus[1], syncResp,
                                                hotResp, callbackObj, i, status)
                                    }

                                    override fun onFailure() {
                                        asyncStatus[0] = 1
                                        handleCloudImageInfo(fetchOnline, videoDayList,
                                                asyncStatus[0], asyncStatus[1], syncResp,
                                                hotResp, callbackObj, i, status)
                                    }
                                })
                    } else {
                        asyncStatus[0] = 2
                        handleCloudImageInfo(fetchOnline, videoDayList,
                                asyncStatus[0], asyncStatus[1], syncResp,
                                hotResp, callbackObj, i, status)
                    }
                } else {
                    fetchImagesWithFallback(videoDayList, cameraInfoUID, imagePincode,
                            startTime, endTime, fetchOnline,
                            object : ResultCallback<List<CloudImageInfo>> {
                                override fun onSuccess(list: List<CloudImageInfo>?) {
                                    asyncStatus[0] = 2
                                    syncResp.addAll(list!!)
                                    handleCloudImageInfo(fetchOnline, videoDayList,
                                            asyncStatus[0], asyncStatus[1], syncResp,
                                            hotResp, callbackObj, i, status)
                                }

                                override fun onFailure() {
                                    asyncStatus[0] = 1
                                    handleCloudImageInfo(fetchOnline, videoDayList,
                                            asyncStatus[0], asyncStatus[1], syncResp,
                                            hotResp, callbackObj, i, status)
                                }
                            })
                }
            } else {
                asyncStatus[0] = 2
                handleCloudImageInfo(fetchOnline, videoDayList,
                        asyncStatus[0], asyncStatus[1], syncResp,
                        hotResp, callbackObj, i, status)
            }

            // Offline, the hot side is marked done without loading anything, and the loop moves on
            // to the next day.
            if (!fetchOnline) {
                asyncStatus[1] = 2
                handleCloudImageInfo(fetchOnline, videoDayList,
                        asyncStatus[0], asyncStatus[1], syncResp,
                        hotResp, callbackObj, i, status)
                continue
            }

            // If CloudFacade.imageSource is null, the safe-call chain does nothing and the hot
            // side for this day never reports. The type list here leaves out 21 and 22, compared
            // with the one in fetchCloudImages.
            CloudFacade.imageSource
                    ?.loadImages(
                            cameraInfoUID,
                            startTime,
                            endTime,
                            listOf(1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 20, 23, 24, 27, 28, 29, 30)
                    )
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe(object : ResultObserver<List<CloudImageInfo>>() {
                        // Hot images pass filterImagesByVideoDays here. handleCloudImageInfo then
                        // checks the video days again when it merges them as alert images.
                        override fun onNext(infos: List<CloudImageInfo>) {
                            asyncStatus[1] = 2
                            hotResp.addAll(filterImagesByVideoDays(infos, videoDayList))
                            handleCloudImageInfo(fetchOnline, videoDayList,
                                    asyncStatus[0], asyncStatus[1], syncResp,
                                    hotResp, callbackObj, i, status)
                        }
                    })
        }
    }
}
