/*
 * Gathers device, cloud-service, sensor, sharing, scene and E911 data through DeviceManager,
 * CloudRepository, CloudApi and E911Manager, and publishes the results on BehaviorSubjects that
 * the device list observes. refreshDeviceList is the main entry: a successful device fetch starts
 * loadDeviceDetails, which fires several requests that share one AtomicInteger and signals
 * completionSubject only when the last of them answers. EventBus events are passed into
 * eventSubject, and the scene lookup adds its own SceneEvent there. Alerts, warn mode, E911 info
 * and alert cleanup each run on their own call. Subscriptions made with AutoDispose end with this
 * ViewModel.
 */
package com.dorvania.yicamera.devicelist

import android.os.Bundle
import android.text.TextUtils
import com.dorvania.yicamera.base.AutoDisposeViewModel
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.DeviceAlarmItem
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.SceneInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.db.AlertDao
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.facetag.FaceTagManager
import com.dorvania.yicamera.listener.AlertListCallback
import com.syvolin.cloud.newCloud.util.ResultCallback
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.callback.SafeResponseCallback
import com.dorvania.yicamera.network.warnmode.WarnModeCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.AlarmEvent
import com.syvolin.base.event.DetectWarnEvent
import com.syvolin.base.event.DevicePicEvent
import com.syvolin.base.event.RefreshEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.event.SceneEvent
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.model.AddressField
import com.syvolin.cloud.e911.model.AddressSuggestion
import com.syvolin.cloud.e911.model.SelectionState
import com.syvolin.cloud.newCloud.bean.CloudDeviceInfo
import com.syvolin.cloud.newCloud.bean.E911Info
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.bean.ServiceInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class DeviceListViewModel : AutoDisposeViewModel() {

    /**
     * Receives only the refreshDeviceList errors that are not the OkHttpException with code 20200.
     */
    val errorSubject: BehaviorSubject<Throwable> = BehaviorSubject.create()
    /**
     * Signals that a batch of loads has finished. The payload is whatever the last responder
     * carried, so it may be a list, a Throwable, a JSONObject, a SceneInfo, an empty string or the
     * result of checkTnpBinding.
     */
    val completionSubject: BehaviorSubject<Any> = BehaviorSubject.create()
    val e911InfoSubject: BehaviorSubject<E911Info> = BehaviorSubject.create()
    /**
     * Gets a value only when loadE911Info is called with changed = true. e911InfoSubject gets
     * every fetched value.
     */
    val e911ChangeSubject: BehaviorSubject<E911Info> = BehaviorSubject.create()
    /**
     * Fed only on a successful warn-mode response. Failures leave the last value in place.
     */
    val warnModeSubject: BehaviorSubject<WarnMode> = BehaviorSubject.create()
    val alertsSubject: BehaviorSubject<List<AlertInfo>> = BehaviorSubject.create()
    /**
     * Single stream carrying every EventBus event subscribed to in init, plus the SceneEvent built
     * in loadSceneId. Observers must tell the types apart themselves.
     */
    val eventSubject = BehaviorSubject.create<Any>()
    /**
     * Starts true, so the first successful refreshDeviceList also refreshes face tags. It is
     * cleared there afterwards.
     */
    val refreshFlag = AtomicBoolean(true)

    /**
     * Each subscription forwards the event unchanged into eventSubject and is disposed with this
     * ViewModel.
     */
    init {
        EventBus.getDefault()
            .toObservable(DevicePicEvent::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        // Alarm events go through a Flowable with the DROP strategy, so alarms that arrive while
        // downstream cannot keep up are discarded rather than buffered.
        EventBus.getDefault()
            .toObservable(AlarmEvent::class.java)
            .toFlowable(BackpressureStrategy.DROP)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(RefreshEvent2::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(AddressSuggestion::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(SelectionState::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(SceneEvent::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(DetectWarnEvent::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        EventBus.getDefault()
            .toObservable(RefreshEvent::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
        // The device list shows or hides its kit header when the baby-care service status changes.
        EventBus.getDefault()
            .toObservable(com.syvolin.base.event.BabyServiceEvent::class.java)
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe { eventSubject.onNext(it) }
    }

    /**
     * Asks DeviceManager to fetch its device JSON. JsonNextObserver ignores the result, so any
     * effect lives inside fetchDeviceJson.
     */
    private fun loadDevices() {
        DeviceManager.getInstance().fetchDeviceJson()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(JsonNextObserver())
    }

    /**
     * Counts six slots: device list, service list, sensor states, free cloud, shared alarms, and
     * finally either cove info (when the cove service is active) or the scene status. Each slot
     * decrements once, whether it answers or fails. Example: after five answers the count is 1,
     * and the sixth brings it to 0 and emits completionSubject.
     */
    private fun loadDeviceDetails() {
        // pending requests; completionSubject is told once all of them have answered
        val count = AtomicInteger(6)
        CloudRepository.getInstance().queryDeviceList()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<List<CloudDeviceInfo>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(e)
                    }
                    e.printStackTrace()
                }

                override fun onNext(t: List<CloudDeviceInfo>) {
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(t)
                    }
                }
            })

        CloudRepository.getInstance().queryAllServiceList()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<List<ServiceInfo>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(e)
                    }
                    e.printStackTrace()
                }

                override fun onNext(t: List<ServiceInfo>) {
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(t)
                    }
                }
            })

        // Unlike the two cloud queries above, this has no observeOn, so the callback runs on
        // whatever thread fetchSensorDeviceStates delivers on.
        DeviceManager.getInstance().fetchSensorDeviceStates()
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<JSONObject?>() {
                override fun onNext(t: JSONObject) {
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(t)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(e)
                    }
                }
            })

        // With no normal devices there is nothing to query, so the free-cloud slot is counted as
        // answered at once.
        if (DeviceManager.getInstance().getNormalDevicesWithType().isEmpty()){
            count.decrementAndGet()
            if (count.toInt() <= 0) {
                completionSubject.onNext("")
            }
        }else{
            // Joins the uids with commas and removes the trailing one. Example: uids a and b give
            // "a,b," and then "a,b".
            val uids = StringBuilder()
            for (deviceInfo in DeviceManager.getInstance().getNormalDevicesWithType()) {
                uids.append(deviceInfo.uid)
                uids.append(",")
            }
            if (uids.isNotEmpty()) {
                uids.deleteCharAt(uids.length - 1)
            }
            CloudRepository.getInstance().queryFreeCloudList(uids.toString())
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(object : ResultObserver<List<FreeCloudInfo>>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        count.decrementAndGet()
                        if (count.toInt() <= 0) {
                            // Both outcomes of the free-cloud query send an empty string, so
                            // completionSubject never sees its result or error.
                            completionSubject.onNext("")
                        }
                    }

                    override fun onNext(t: List<FreeCloudInfo>) {
                        count.decrementAndGet()
                        if (count.toInt() <= 0) {
                            completionSubject.onNext("")
                        }
                    }

                })
        }

        // A null from fetchSharedUids counts the shared-alarm slot as answered straight away.
        val sharedAlarms = DeviceManager.getInstance().fetchSharedUids()
        if (sharedAlarms == null){
            count.decrementAndGet()
            if (count.toInt() <= 0) {
                completionSubject.onNext("")
            }
        }else{
            sharedAlarms.`as`(AutoDispose.autoDisposable(this))
                .subscribe(object :
                    ResultObserver<HashMap<String, LinkedList<DeviceAlarmItem>>>() {
                    override fun onNext(t: HashMap<String, LinkedList<DeviceAlarmItem>>) {
                        count.decrementAndGet()
                        if (count.toInt() <= 0) {
                            completionSubject.onNext(t)
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        count.decrementAndGet()
                        if (count.toInt() <= 0) {
                            completionSubject.onNext(e)
                        }
                    }
                })
        }

        // US users get cove info as the sixth slot. Sensor names are also fetched for them, but
        // that call is not counted.
        if (E911Manager.instance.isUsUser()) {
            DeviceManager.getInstance().fetchSensorNames()
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(JsonIgnoreObserver())
            DeviceManager.getInstance().fetchCoveInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(this))
                .subscribe(object : ResultObserver<JSONObject?>() {
                    override fun onNext(t: JSONObject) {
                        count.decrementAndGet()
                        // If the cove service is active, this response fills the last slot and the
                        // device JSON is reloaded. Otherwise the decrement is undone and the scene
                        // status takes the slot. Example: the count goes from 1 to 0, back to 1,
                        // and loadSceneId brings it to 0.
                        if (DeviceManager.getInstance().isCoveServiceActive()) {
                            loadDevices()
                            if (count.toInt() <= 0) {
                                completionSubject.onNext(t)
                            }
                        } else {
                            count.getAndIncrement()
                            loadSceneId(count)
                        }
                    }

                    // On error, loadDevices is not called even when the cove service is active.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        count.decrementAndGet()
                        if (DeviceManager.getInstance().isCoveServiceActive()) {
                            if (count.toInt() <= 0) {
                                completionSubject.onNext(e)
                            }
                        } else {
                            count.getAndIncrement()
                            loadSceneId(count)
                        }
                    }
                })
        } else {
            // Outside the US the scene status is always the sixth slot.
            loadSceneId(count)
        }
    }

    /**
     * Decrements the shared count passed in by loadDeviceDetails, so it must be handed the same
     * AtomicInteger.
     */
    private fun loadSceneId(count: AtomicInteger) {
        // defaultIfEmpty makes an empty response still reach SceneIdMapper, which then yields
        // scene id 0. The mapping runs on the io scheduler and results return on the main thread.
        CloudApi.getSceneStatus()
            .observeOn(Schedulers.io())
            .defaultIfEmpty(JSONObject())
            .map(SceneIdMapper)
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<SceneInfo>() {
                override fun onNext(t: SceneInfo) {
                    // The scene is published before the count is decremented, so observers of
                    // eventSubject see it before any completion this slot triggers.
                    eventSubject.onNext(SceneEvent(t))
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(t)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    count.decrementAndGet()
                    if (count.toInt() <= 0) {
                        completionSubject.onNext(e)
                    }
                }
            })
    }

    /**
     * Wraps the DAO's callback-style delta query in an Observable on the io scheduler. Each
     * successful list is pushed to alertsSubject on the main thread.
     */
    fun loadAlerts() {
        Observable.create(AlertDeltaSource)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<List<AlertInfo>>() {
                override fun onNext(data: List<AlertInfo>) {
                    alertsSubject.onNext(data)
                }
            })
    }

    /**
     * An empty uid uses the requester's overload without a uid. Otherwise the uid is passed
     * through. Both paths ignore failures.
     */
    fun loadWarnMode(uid: String) {
        if (TextUtils.isEmpty(uid)) {
            WarnModeRequester.getInstance(false).getWarnMode(object: WarnModeCallback<WarnMode>() {
                override fun onSuccess(code: Int, result: WarnMode) {
                    warnModeSubject.onNext(result)
                }

                override fun onFailure(code: Int, extra: Bundle?) {
                }
            })
        } else {
            WarnModeRequester.getInstance(false).getWarnMode(uid, object: WarnModeCallback<WarnMode>() {
                override fun onSuccess(code: Int, result: WarnMode) {
                    warnModeSubject.onNext(result)
                }

                override fun onFailure(code: Int, extra: Bundle?) {
                }
            })
        }
    }

    @Synchronized
    fun refreshDeviceList() {
        DeviceManager.getInstance().fetchMyDevices().observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<List<DeviceInfo>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Code 20200 resets DeviceManager and is then handled as an empty device list,
                    // so the detail loads still run. Any other error goes to errorSubject.
                    if (e is OkHttpException && e.getCode() == 20200) {
                        DeviceManager.getInstance().reset()
                        onNext(ArrayList())
                    } else {
                        errorSubject.onNext(e)
                    }
                }

                override fun onNext(list: List<DeviceInfo>) {
                    // Each successful refresh restarts the whole counted detail load with a fresh
                    // counter.
                    loadDeviceDetails()

                    DeviceManager.getInstance().fetchAndSaveDevices()
                        .subscribe(SafeStringMapObserver())

                    // The binding check result is sent to completionSubject directly. It is not
                    // part of the six-slot count, and its errors are swallowed by
                    // IgnoreErrorConsumer.
                    DeviceManager.getInstance().checkTnpBinding()
                        .subscribe({ uids: Any? ->
                            AntsLog.d("DeviceListViewModel", "DeviceListViewModel : getTnpDeviceOnlineStatus")
                            completionSubject.onNext(uids!!)
                        }, IgnoreErrorConsumer)
                    if (refreshFlag.get()) {
                        FaceTagManager.getInstance().refresh()
                        refreshFlag.set(false)
                    }
                }

            })
    }

    fun loadE911Info(changed: Boolean) {
        // Returns without doing anything for non-US users, so the E911 subjects stay empty for
        // them.
        if (!E911Manager.instance.isUsUser()) return

        E911Manager.instance
            .fetchE911Info()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(this))
            .subscribe(object : ResultObserver<E911Info?>() {
                override fun onNext(t: E911Info) {
                    e911InfoSubject.onNext(t)
                    // Posts an empty AddressField on the EventBus after every successful fetch,
                    // alongside the subject update.
                    EventBus.getDefault().post(AddressField())
                    if (changed) {
                        e911ChangeSubject.onNext(t)
                    }
                }
            })
    }

    fun deleteExpiredAlerts() {
        // The window is 7 × 86,400,000 ms = 604,800,000 ms before now. Both bounds are passed to
        // the DAO, which decides how they apply.
        val now = System.currentTimeMillis()
        // one week back
        val expired = now - 604800000L
        // Alerts are scoped by the stored USER_NAME preference, the same key AlertDeltaSource
        // uses.
        val uid = PreferenceHelper.getDefault().getString("USER_NAME")
        // The callback ignores start, success and failure, so callers get no result from this
        // deletion.
        AlertDao.getInstance().deleteAlerts(uid, expired, now, object : AlertListCallback<List<AlertInfo>> {
            override fun onRequestStart() = Unit

            override fun onSuccess(t: List<AlertInfo>?) = Unit

            override fun onFailure() = Unit
        })
    }

    /**
     * Discards the device JSON. Errors go only to ResultObserver's default handling.
     */
    internal class JsonNextObserver: ResultObserver<JSONObject?>() {
        override fun onNext(t: JSONObject) {

        }

        override fun onError(e: Throwable) {
            super.onError(e)
        }
    }

    /**
     * Used for fetchAndSaveDevices, whose response and failure are both ignored here.
     */
    internal class SafeStringMapObserver : SafeResponseCallback<HashMap<String, String>>() {
        override fun onSafeResponse(result: HashMap<String, String>) {

        }

        override fun onSafeFailure(error: OkHttpException) {

        }
    }

    /**
     * Passing an explicit error consumer keeps RxJava from routing a checkTnpBinding error to its
     * global error handler as an unhandled error.
     */
    private object IgnoreErrorConsumer : Consumer<Throwable?> {
        override fun accept(throwable: Throwable?) {
        }
    }

    /**
     * Used for the sensor-name fetch. Only onNext is overridden, so errors fall to ResultObserver.
     */
    internal class JsonIgnoreObserver:ResultObserver<JSONObject?>() {
        override fun onNext(t: JSONObject) {

        }
    }

    /**
     * Turns the scene status JSON into a SceneInfo, and marks each device's savedSelected flag as
     * a side effect.
     */
    object SceneIdMapper : Function<JSONObject?, SceneInfo> {
        @Throws(Exception::class)
        override fun apply(it: JSONObject): SceneInfo {
            val data = it.optJSONObject("data")
            val item = SceneInfo()
            // A missing data object or scene_id gives 0.
            item.sceneId = data?.optInt("scene_id", 0) ?: 0
            // The cameras chosen in the scene settings, as the cloud keeps them ("uids").
            val chosen = data?.optString("uids").orEmpty().split(",")
            // A device is selected only if its uid is one of the comma-separated entries. Example:
            // "a,b" marks devices a and b and clears device c.
            DeviceManager.getInstance().deviceListCopy.forEach { it.savedSelected = it.uid in chosen }
            return item
        }
    }

    /**
     * Starts one delta query per subscription. The emitter is never completed, so the stream ends
     * only by error or disposal.
     */
    private object AlertDeltaSource : ObservableOnSubscribe<List<AlertInfo>> {
        override fun subscribe(emitter: ObservableEmitter<List<AlertInfo>>) {
            AlertDao.getInstance()
                .queryAlertDelta(PreferenceHelper.getDefault().getString("USER_NAME"), AlertDeltaCallback(emitter))
        }

        private class AlertDeltaCallback(
            private val emitter: ObservableEmitter<List<AlertInfo>>
        ) : ResultCallback<List<AlertInfo>> {
            override fun onSuccess(result: List<AlertInfo>) {
                AntsLog.D(" getDeltaRefresh success ! ${result.size} thread id = ${Thread.currentThread().id}")
                emitter.onNext(result)
            }

            /**
             * Signals the error only while the subscriber is still attached. Once it has been
             * disposed, the failure is only logged.
             */
            override fun onFailure() {
                AntsLog.E(" getDeltaRefresh failed: ")
                if (!emitter.isDisposed) {
                    emitter.onError(RuntimeException())
                }
            }

        }

    }
}
