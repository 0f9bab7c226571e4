/*
 * View model for cloud video screens, injected through PlayerInjector when it is constructed. Both
 * fetch methods set loadingLiveData to true, call CloudRepository.getVideoCount and, on the main
 * thread, clear loading and publish the result or null. Subscriptions are tied to this view model
 * through AutoDispose, so results arriving after it is cleared are dropped.
 */
package com.syvolin.yiplayer.viewmodel

import androidx.lifecycle.MutableLiveData
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.Account
import com.syvolin.base.bean.DeviceManager
import com.syvolin.base.bean.ResultObserver
import com.syvolin.cloud.newCloud.image.CloudImageManager
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.yiplayer.PlayerInjector
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject

class CloudViewModel : AutoDisposeViewModel() {
    @Inject
    lateinit var userDataSource: Account
    @Inject
    lateinit var deviceDataSource: DeviceManager

    val loadingLiveData = MutableLiveData<Boolean>()
    val mapLiveData = MutableLiveData<String>()  // 地图view 显示
    val urlLiveData = MutableLiveData<String>()  // 播放视频

    private var cloudImageManager: CloudImageManager

    /**
     * Injection must come first: CloudImageManager is built from the two lateinit fields, which
     * throw if read before injection.
     */
    init {
        PlayerInjector.playerComponent.injectCloudViewModel(this)
        cloudImageManager = CloudImageManager(userDataSource, deviceDataSource)
    }

    /**
     * Forwards to the manager, which was built in init with the injected account and device
     * sources.
     */
    fun loadCloudDays(uid: String, startTime: Long, endTime: Long) {
        cloudImageManager.hasCloudImagesInRange(uid, startTime, endTime)
    }

    fun fetchCloudMap(uid: String, startTime: Long, endTime: Long) {
        loadingLiveData.value = true

        // Observing on the main thread is required because the observer writes with .value, which
        // may only be called on the main thread.
        CloudRepository.getInstance().getVideoCount(uid, startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<String>(this))
            .subscribe(object : ResultObserver<String>() {
                // The loading flag is cleared on both outcomes, so a spinner bound to it does not
                // stay on.
                override fun onNext(t: String) {
                    loadingLiveData.value = false
                    mapLiveData.value = t
                }

                // On failure this resets mapLiveData.
                override fun onError(e: Throwable) {
                    loadingLiveData.value = false
                    mapLiveData.value = null
                }
            })

    }

    /**
     * Uses the same getVideoCount request as fetchCloudMap; only the LiveData receiving the result
     * differs.
     */
    fun fetchCloudPlaybackUrl(uid: String, startTime: Long, endTime: Long) {
        loadingLiveData.value = true

        CloudRepository.getInstance().getVideoCount(uid, startTime, endTime)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable<String>(this))
            .subscribe(object : ResultObserver<String>() {
                override fun onNext(t: String) {
                    loadingLiveData.value = false
                    urlLiveData.value = t
                }

                // Observers of urlLiveData see a failure as null and must handle it.
                override fun onError(e: Throwable) {
                    loadingLiveData.value = false
                    urlLiveData.value = null
                }
            })
    }
}
