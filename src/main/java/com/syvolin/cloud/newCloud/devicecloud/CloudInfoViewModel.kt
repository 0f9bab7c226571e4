/*
 * Loads cloud-storage data for a device through the CloudRepository singleton and publishes each
 * result into a LiveData field for the UI to observe. Every fetch takes the same path: the
 * repository's Rx stream is moved to the main thread, bound to this view model with AutoDispose,
 * and its result or failure is written to one field. The plain variants set loadingState around
 * the request. The Silent variants write to separate fields and leave loadingState alone, so
 * observers can tell background refreshes apart from user-visible loads.
 */
package com.syvolin.cloud.newCloud.devicecloud

import androidx.lifecycle.MutableLiveData
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.log.AppLogger
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo
import com.syvolin.cloud.newCloud.bean.QuickViewInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.android.schedulers.AndroidSchedulers

class CloudInfoViewModel : AutoDisposeViewModel() {
    /**
     * Shared by fetchPrimaryUrl, fetchSecondaryUrl and fetchCloudInfo; each sets it true before
     * its request and false on either result or error.
     */
    val loadingState: MutableLiveData<Boolean> = MutableLiveData()
    val cloudInfo: MutableLiveData<DeviceCloudInfo> = MutableLiveData()
    /**
     * Filled only by fetchCloudInfoSilent, so a silent refresh does not trigger observers of
     * cloudInfo.
     */
    val cloudInfoSilent: MutableLiveData<DeviceCloudInfo> = MutableLiveData()
    val quickViewInfo: MutableLiveData<QuickViewInfo> = MutableLiveData()
    val cloudVideoInfo: MutableLiveData<Map<String, Any?>> = MutableLiveData()
    val cloudVideoInfoSilent: MutableLiveData<Map<String, Any?>> = MutableLiveData()
    /**
     * Set to null when the request fails, so observers must treat a null url as the error case.
     */
    val primaryUrl: MutableLiveData<String?> = MutableLiveData()
    val secondaryUrl: MutableLiveData<String?> = MutableLiveData()

    fun fetchPrimaryUrl(uid: String, startTime: Long, endTime: Long) {
        loadingState.setValue(true)
        // The String emitted by getVideoCount is used as the url. observeOn keeps setValue on the
        // main thread, which LiveData requires, and autoDisposable stops delivery once this view
        // model's scope ends.
        CloudRepository.getInstance().getVideoCount(uid, startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<String>() {
                override fun onNext(url: String) {
                    loadingState.setValue(false)
                    primaryUrl.setValue(url)
                }
                override fun onError(e: Throwable) {
                    loadingState.setValue(false)
                    primaryUrl.setValue(null)
                }
            })
    }

    /**
     * Same flow as fetchPrimaryUrl but publishes into secondaryUrl; both write the same
     * loadingState.
     */
    fun fetchSecondaryUrl(uid: String, startTime: Long, endTime: Long) {
        loadingState.setValue(true)
        CloudRepository.getInstance().getVideoCount(uid, startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<String>() {
                override fun onNext(url: String) {
                    loadingState.setValue(false)
                    secondaryUrl.setValue(url)
                }
                override fun onError(e: Throwable) {
                    loadingState.setValue(false)
                    secondaryUrl.setValue(null)
                }
            })
    }

    fun fetchCloudInfo(mUid: String){
        loadingState.setValue(true)
        CloudRepository.getInstance().queryDeviceCloud(mUid)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<DeviceCloudInfo>() {
                override fun onNext(deviceCloudInfo: DeviceCloudInfo) {
                    loadingState.setValue(false)
                    cloudInfo.setValue(deviceCloudInfo)
                }
                override fun onError(e: Throwable) {
                    // super.onError runs the base observer's own error handling before this
                    // observer clears loading and posts null.
                    super.onError(e)
                    loadingState.setValue(false)
                    // A null value tells observers the query failed, as distinct from a successful
                    // DeviceCloudInfo.
                    cloudInfo.setValue(null)
                }
            })
    }

    fun fetchCloudInfoSilent(mUid: String) {
        CloudRepository.getInstance().queryDeviceCloud(mUid)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<DeviceCloudInfo>() {
                override fun onNext(deviceCloudInfo: DeviceCloudInfo) {
                    cloudInfoSilent.setValue(deviceCloudInfo)
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    cloudInfoSilent.setValue(null)
                }
            })
    }

    fun fetchQuickViewInfo(mUid: String, startTime: Long, endTime: Long) {
        CloudRepository.getInstance().fetchQuickView(mUid, startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<QuickViewInfo>() {
                override fun onNext(info: QuickViewInfo) {
                    quickViewInfo.setValue(info)
                }
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On failure observers get an empty QuickViewInfo rather than null, so this
                    // field never needs a null check.
                    quickViewInfo.setValue(QuickViewInfo())
                }
            })
    }

    fun fetchCloudVideoInfo(type: Int, uid: String, count: Int, startTime: Long, endTime: Long, forceRefresh: Boolean, pincode: String, encrypted: Boolean) {
        AppLogger.debug("start get cloud video info")
        CloudRepository.getInstance().fetchVideoEvents(type, uid, count, startTime, endTime, forceRefresh, pincode, encrypted)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<Map<String, Any?>>() {
                override fun onNext(result: Map<String, Any?>) {
                    AppLogger.debug("finish get cloud video info")
                    cloudVideoInfo.setValue(result)
                }
                // A failure is only logged; cloudVideoInfo keeps its previous value and no
                // observer is notified.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    AppLogger.error("get cloud video info error $e")
                }
            })
    }

    fun fetchCloudVideoInfoSilent(type: Int, uid: String, count: Int, startTime: Long, endTime: Long, forceRefresh: Boolean, pincode: String, encrypted: Boolean) {
        // Silent counterpart of fetchCloudVideoInfo, without logging and without an onError
        // override. Failures are left to ResultObserver's default handling, and
        // cloudVideoInfoSilent is not updated.
        CloudRepository.getInstance().fetchVideoEvents(type, uid, count, startTime, endTime, forceRefresh, pincode, encrypted)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<Map<String, Any?>>() {
                override fun onNext(result: Map<String, Any?>) {
                    cloudVideoInfoSilent.setValue(result)
                }
            })
    }
}
