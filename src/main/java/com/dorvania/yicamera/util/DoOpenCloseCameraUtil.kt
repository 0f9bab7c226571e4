/*
 * Switches cameras on or off one at a time by feeding devices through a queue that a background
 * thread drains. Callers queue devices either in single mode, with one shared target state, or in
 * scene mode, where each device supplies its own stored state for the chosen scene. The worker
 * picks a route by mode and device type: a P2P camera command, a server warn-mode request, or a
 * read-modify-write of the server alert settings. The idle flag is cleared when a device is taken
 * and set again only by the result handlers, which post to the main thread, update the device and
 * report through the callback. The owner's destruction clears the queue and tells the worker to
 * stop.
 */
package com.dorvania.yicamera.util

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorvania.yicamera.base.CameraFactory
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertSwitchInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.config.PrefKeyHelper
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.fragment.SceneDialogFragment2
import com.dorvania.yicamera.network.request.RequestFactory
import com.dorvania.yicamera.network.ResultCallback
import com.tutk.IOTC.AVIOCTRLDEFs
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.camera.sdk.CameraCommandHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The lifecycle is optional; when it is null nothing calls onDestroy on its own, so the worker
 * thread keeps polling until onDestroy is called directly.
 */
class DoOpenCloseCameraUtil(
    private var lifecycle: Lifecycle?,
    private var callback: OpenCloseCallback?
) : LifecycleObserver {
    /**
     * Called on the main thread after the device's sceneState has been set, 0 on success and 2 on
     * failure, so a listener can redraw from the device object itself.
     */
    interface OpenCloseCallback {
        fun onDeviceStateChanged(device: DeviceInfo, success: Boolean)
    }

    // 仅内部维护设备队列，不暴露给外部
    private var deviceQueue: LinkedBlockingQueue<DeviceInfo>? = null
    /**
     * Created lazily by ensureWorker and replaced only when missing or finished, so repeated
     * enqueue calls share one thread.
     */
    private var worker: QueueWorker? = null

    // 轮询间隔（毫秒）
    private val pollIntervalMs: Long = 100
    /**
     * Written only by the worker thread when it takes a device; sendCameraCommand reads it on that
     * same thread.
     */
    private var currentDevice: DeviceInfo? = null
    /**
     * openState, singleMode and sceneId are read when the worker dispatches a device, not when it
     * is queued. Example: openOrCloseList(true, [A, B]) followed by openOrCloseList(false, [C])
     * while A is still in flight sends false to both B and C.
     */
    private var openState = true
    private var singleMode = true
    private var sceneId = SceneDialogFragment2.getHomeMode()
    /**
     * True while no device is in flight. The worker clears it right before taking a device and
     * only the result handlers set it back, so at most one command is outstanding at a time.
     */
    private val idle = AtomicBoolean(true)
    /**
     * Result handlers post here so device fields and the callback are touched on the main thread,
     * even when a failure is raised directly from the worker thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())


    /**
     * Registering makes onDestroy run on the owner's ON_DESTROY. The queue is created here once;
     * onDestroy sets it to null and nothing recreates it, so later enqueue calls add nothing.
     */
    init {
        lifecycle?.addObserver(this)
        DeviceManager.getInstance().normalDevicesWithType.size
        deviceQueue = LinkedBlockingQueue<DeviceInfo>()
    }



    /**
     * Scene-mode dispatch. Type 4 devices go to the server warn-mode switch; every other type gets
     * the P2P open/close video command, whose reply is handled by DeviceCommandCallback and
     * updates onOff.
     */
    private fun sendCameraCommand(isOpen: Boolean, deviceInfo: DeviceInfo) {
        if (currentDevice!!.deviceType == 4) {
            sendServerCommand(isOpen, currentDevice!!)
        } else {
            val camera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice())
            // With no camera object for the device, the failure handler is called directly, so the
            // device is marked failed and idle is restored instead of the queue stalling.
            if (camera == null) {
                DeviceCommandCallback(deviceInfo, isOpen).onError(0)
                return
            }
            camera?.connect()
            camera?.commandHelper?.doOpenOrCloseVideo(
                isOpen,
                object: DeviceCommandCallback(deviceInfo, isOpen){

                }
            )
        }
    }

    /**
     * 发送给服务器
     */
    private fun sendServerCommand(isOpenFlag: Boolean, device: DeviceInfo) {
        // Server-side switch: "1" opens, "0" closes; success updates switchOn.
        RequestFactory.getWarnModeRequester(false).setWarnMode(
            device.uid,
            if (isOpenFlag) "1" else "0",
            SetStateResultCallback(device, isOpenFlag)
        )
    }


    /**
     * Handles the P2P reply in scene mode and in the fallback for unknown types. Success sets
     * onOff to the requested state; failure leaves onOff unchanged and marks sceneState 2. Both
     * outcomes free the worker for the next device.
     */
    open inner class DeviceCommandCallback(
        private val device: DeviceInfo,
        private val isOpenFlag: Boolean
    ) :
        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
        /**
         * The reply payload is not read; any reply counts as success.
         */
        override fun onResult(data: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) {
            mainHandler.post {
                device.onOff = isOpenFlag
                device.sceneState = 0
                callback?.onDeviceStateChanged(device, true)
                setIdle(true)
            }
        }

        override fun onError(errorCode: Int) {
            mainHandler.post {
                device.sceneState = 2
                callback?.onDeviceStateChanged(device, false)
                setIdle(true)
            }
        }
    }

    /**
     * Same handling as DeviceCommandCallback, used for type 3 devices switched in single mode.
     */
    open inner class VideoCommandCallback(
        private val device: DeviceInfo,
        private val isOpenFlag: Boolean
    ) :
        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp> {
        override fun onResult(data: AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp) {
            mainHandler.post {
                device.onOff = isOpenFlag
                device.sceneState = 0
                callback?.onDeviceStateChanged(device, true)
                setIdle(true)
            }
        }

        override fun onError(errorCode: Int) {
            mainHandler.post {
                device.sceneState = 2
                callback?.onDeviceStateChanged(device, false)
                setIdle(true)
            }
        }
    }

    /**
     * 服务器命令的回调
     */
    open inner class SetStateResultCallback(
        private val device: DeviceInfo,
        private val isOpenFlag: Boolean
    ) : ResultCallback<Void?>() {
        /**
         * The server path records the result in switchOn rather than onOff.
         */
        override fun onSuccess(code: Int, data: Void?) {
            mainHandler.post {
                device.switchOn = isOpenFlag
                device.sceneState = 0
                callback?.onDeviceStateChanged(device, true)
                setIdle(true)
            }
        }

        /**
         * Failure leaves switchOn as it was.
         */
        override fun onFailure(code: Int, extra: Bundle?) {
            mainHandler.post {
                device.sceneState = 2
                callback?.onDeviceStateChanged(device, false)
                setIdle(true)
            }
        }
    }


    private fun isIdle(): Boolean {
        return idle.get()
    }

    private fun setIdle(value: Boolean) {
        idle.set(value)
    }

    /**
     * Starts a fresh thread when none exists or the previous one has ended, for example after
     * quit.
     */
    private fun ensureWorker() {
        if (worker == null || !worker!!.isAlive) {
            worker = QueueWorker()
            worker?.start()
        }
    }

    /**
     * Clears the callback first, so any result arriving after this point still updates the device
     * and idle but reports to nobody.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        this.callback = null
        lifecycle?.removeObserver(this)
        lifecycle = null
        deviceQueue?.clear()
        deviceQueue = null
        // quit only sets a flag. The thread ends at its next loop check, at most one poll interval
        // later, and a command already sent still completes through its handler.
        worker?.quit()
        worker = null
    }

    /**
     * 单个设备操作
     */
    fun openOrCloseSingle(isOpen: Boolean, device: DeviceInfo) {
        // Single mode with a one-element list; openOrCloseList sets the same mode again.
        singleMode = true
        val list = ArrayList<DeviceInfo>()
        list.add(device)
        openOrCloseList(isOpen, list)
    }

    /**
     * 对多个单个设备进行开关控制
     */
    fun openOrCloseList(isOpen: Boolean, allDevices: List<DeviceInfo>) {
        // Appends to whatever is already queued. The worker is started if needed and takes devices
        // in arrival order.
        singleMode = true
        this.openState = isOpen
        for (device in allDevices) {
            deviceQueue?.add(device)
        }
        ensureWorker()
    }


    /**
     * Scene mode for one device; delegates to enqueueSceneDevices, which sets the same fields
     * again.
     */
    fun enqueueSceneDevice(sceneId: Int, device: DeviceInfo) {
        singleMode = false;
        this.sceneId = sceneId
        val list = ArrayList<DeviceInfo>()
        list.add(device)
        enqueueSceneDevices(sceneId, list)
    }

    /**
     * 场景模式下将设备加入队列
     *
     * @param sceneId
     * @param allDevices
     */
    fun enqueueSceneDevices(sceneId: Int, allDevices: List<DeviceInfo>) {
        // Every device still waiting in the queue, including ones added by earlier single-mode
        // calls, is now dispatched in scene mode.
        singleMode = false
        this.sceneId = sceneId
        for (device in allDevices) {
            deviceQueue?.add(device)
        }
        ensureWorker()
    }

    /**
     * Single-mode switch for types 1 and 3. Type 3 uses the P2P video command; type 1 goes through
     * the server alert settings.
     */
    private fun openOrCloseVideo(isOpen: Boolean, device: DeviceInfo) {
        if (device.deviceType == 3) {
            val camera = CameraFactory.getAntsCamera(device.toP2PDevice())
            if (camera == null) {
                VideoCommandCallback(device, isOpen).onError(0)
                return
            }
            camera?.connect()
            camera?.commandHelper?.doOpenOrCloseVideo(
                isOpen,
                object : VideoCommandCallback(device, isOpen) {
                })
            return
        }

        // Reads the device's current alert settings on an io thread, changes only videoFlag, and
        // writes the whole object back, so the other alert fields keep their server values. A
        // failure in either request ends in onError below.
        io.reactivex.Observable.create<AlertSwitchInfo> { emitter: io.reactivex.ObservableEmitter<AlertSwitchInfo> ->
            RequestFactory.getWarnModeRequester(device.isShare).getAlertSwitchInfo(
                device.deviceId,
                UserManager.getInstance().user.userId,
                object : ResultCallback<AlertSwitchInfo>() {
                    override fun onFailure(code: Int, extra: Bundle) {
                        emitter.onError(RuntimeException())
                    }

                    override fun onSuccess(code: Int, data: AlertSwitchInfo) {
                        emitter.onNext(data)
                    }
                })
        }.subscribeOn(Schedulers.io()).flatMap { alertInfo: AlertSwitchInfo ->
            alertInfo.videoFlag = if (isOpen) "1" else "0"
            // On success the edited object is passed on, so the later steps see the values that
            // were saved. The flag before the callback is true for owned devices and false for
            // shared ones.
            io.reactivex.Observable.create<AlertSwitchInfo> { emitter: io.reactivex.ObservableEmitter<AlertSwitchInfo> ->
                RequestFactory.getWarnModeRequester(device.isShare).setAlertSwitchInfo(
                    device.deviceId,
                    UserManager.getInstance().user.userId,
                    alertInfo,
                    !device.isShare,
                    object : ResultCallback<Void?>() {
                        override fun onFailure(
                            code: Int,
                            extra: Bundle
                        ) {
                            emitter.onError(RuntimeException())
                        }

                        override fun onSuccess(code: Int, data: Void?) {
                            emitter.onNext(alertInfo)
                        }
                    })
            }
        }
            .observeOn(AndroidSchedulers.mainThread()).doOnNext { info: AlertSwitchInfo ->
            Schedulers.io().scheduleDirect {
                // Runs on an io thread after a successful write. It caches the alarm flag, video
                // flag and alarm time window under keys prefixed with the device uid, then asks
                // the camera to resync from the server. The main-thread onNext does not wait for
                // this.
                PreferenceHelper.getInstance().putString(
                    device.uid + PrefKeyHelper.getKey("ALARM_FLAG"), info.alarmFlag
                )
                PreferenceHelper.getInstance().putString(
                    device.uid + PrefKeyHelper.getKey("ALARM_VIDEO_FLAG"),
                    info.videoFlag
                )
                PreferenceHelper.getInstance().putInt(
                    device.uid + PrefKeyHelper.getKey("ALARM_START_TIME"),
                    info.startTime
                )
                PreferenceHelper.getInstance().putInt(
                    device.uid + PrefKeyHelper.getKey("ALARM_END_TIME"),
                    info.endTime
                )
                // The sync reply is ignored, so its outcome never changes the reported result.
                val camera = CameraFactory.getAntsCamera(device.toP2PDevice())
                camera?.connect()
                camera?.commandHelper?.triggerDeviceSyncInfoFromServer(
                    0,
                    object :
                        CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp> {
                        override fun onResult(data: AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp) {
                        }

                        override fun onError(errorCode: Int) {
                        }
                    })
            }
        }
            .subscribe(object : ResultObserver<AlertSwitchInfo>() {
                // Success is reported only after the write-back succeeds; enabled then
                // mirrors the requested state.
                override fun onNext(alertSwitchInfo: AlertSwitchInfo) {
                    device.enabled = isOpen
                    device.sceneState = 0
                    callback?.onDeviceStateChanged(device, true)
                    setIdle(true)
                }

                // Reached when either request fails; the device keeps its old enabled value.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    device.sceneState = 2
                    callback?.onDeviceStateChanged(device, false)
                    setIdle(true)
                }
            })
    }

    /**
     * Polling loop that drains deviceQueue one device at a time. It waits while a command is in
     * flight and exits only after quit.
     */
    inner class QueueWorker : Thread() {
        /**
         * Written by quit from another thread and read by this thread on every loop turn, so
         * volatile makes the stop visible.
         */
        @Volatile
        private var stopped = false
        fun quit() {
            stopped = true
        }

        override fun run() {
            super.run()
            while (!stopped) {
                val queue = deviceQueue
                // Reads the field into a local once per turn, so onDestroy nulling it cannot
                // change the value between the check and the poll.
                if (!isIdle() || queue == null || queue.size <= 0) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(pollIntervalMs)
                    } catch (ignore: Exception) {
                    }
                } else {
                    // Cleared before polling, so the following turns sleep until this device's
                    // handler sets it back.
                    setIdle(false)
                    currentDevice = queue.poll()
                    if (currentDevice != null) {
                        if (!singleMode) {
                            // 场景模式：按当前场景取设备的开关设置
                            if (sceneId == SceneDialogFragment2.getHomeMode()) {
                                // Scene mode takes each device's own stored on/off value:
                                // stateStay for the home scene, stateAway for any other.
                                sendCameraCommand(currentDevice!!.stateStay, currentDevice!!)
                            } else {
                                sendCameraCommand(currentDevice!!.stateAway, currentDevice!!)
                            }
                        } else if (currentDevice!!.deviceType == 1 || currentDevice!!.deviceType == 3) {
                            // openState holds the value from the latest single-mode call, applied
                            // to every device dispatched after it.
                            openOrCloseVideo(openState, currentDevice!!)
                        } else if (currentDevice!!.deviceType == 4) {
                            sendServerCommand(
                                openState,
                                currentDevice!!
                            )
                        } else {
                            // A device of no known type is not switched: it fails as a refused
                            // command does, and the queue moves on.
                            DeviceCommandCallback(currentDevice!!, openState).onError(0)
                        }
                    }
                }
            }
        }
    }
}
