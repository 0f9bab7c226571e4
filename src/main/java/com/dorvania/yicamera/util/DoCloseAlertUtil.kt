/*
 * Queues each known device whose deviceStatus is 5 and checks them one at a time. A background
 * AlertThread polls the queue every 100 ms, and the ready flag lets it take the next device only
 * after the previous DeviceStatusSource result has arrived on the main thread. Results are counted
 * as successes or failures, and the callback gets the totals once every queued device has
 * answered. startCheck (or start) begins a run, and the ON_STOP lifecycle event drops the
 * callback, clears the queue and stops the thread.
 */
package com.dorvania.yicamera.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.syvolin.base.bean.ResultObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class DoCloseAlertUtil(private var lifecycle: Lifecycle?, private var callback: AlertCallback?) :
    LifecycleObserver {
    private var queue: LinkedBlockingQueue<DeviceInfo>? = null
    private var currentDevice: DeviceInfo? = null
    private var alertThread: AlertThread? = null
    private var totalCount = 0
    private var successCount = 0
    private var failCount = 0
    private val pollIntervalMs = 100L
    // 为 true 时才从队列中取下一台设备处理
    private val ready = AtomicBoolean(true)

    init {
        lifecycle?.addObserver(this)
        queue = LinkedBlockingQueue()
    }

    private fun checkDevice(info: DeviceInfo) {
        Observable.create(DeviceStatusSource(info))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResultObserver<Boolean>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                }

                override fun onNext(success: Boolean) {
                    // Clearing the wait before counting lets the polling thread take the next
                    // device on its next pass, at most 100 ms later.
                    ready.set(true)
                    if (success) {
                        successCount++
                    } else {
                        failCount++
                    }
                    // The callback fires once, when the last answer arrives; for example, with
                    // totalCount 3, one success and two failures, the third answer reports (3, 1,
                    // 2).
                    if (successCount + failCount == totalCount) {
                        callback?.onResult(totalCount, successCount, failCount)
                    }
                }
            })
    }

    private fun startAlertThread() {
        // A second startCheck while a run is active reuses the live thread, which simply finds the
        // new devices in the shared queue.
        if (alertThread != null && alertThread!!.isAlive) {
            return
        }

        alertThread = AlertThread()
        alertThread?.start()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // After this the instance is spent: queue is null, so a later startCheck queues nothing.
        callback = null
        lifecycle?.removeObserver(this)
        lifecycle = null
        queue?.clear()
        queue = null
        alertThread?.requestStop()
        alertThread = null
    }

    fun startCheck() {
        failCount = 0
        // The chained assignments reset all three counters to zero before a new run.
        successCount = failCount
        totalCount = successCount
        val list = DeviceManager.getInstance().deviceListCopy
        for (i in list.indices) {
            val item = list[i]
            if (item.deviceStatus == 5) {
                queue?.add(item)
                totalCount++
            }
        }

        // With nothing to check, the callback still gets (0, 0, 0), and the instance is torn down
        // at once.
        if (totalCount == 0) {
            callback?.onResult(totalCount, successCount, failCount)
            onStop()
        } else {
            startAlertThread()
        }
    }

    inner class AlertThread : Thread() {

        @Volatile
        private var stopped = false

        fun requestStop() {
            stopped = true
        }

        override fun run() {
            super.run()
            // stopped is volatile so that requestStop from the main thread is seen by this loop.
            while (!stopped) {
                val q = queue
                // While ready is false, a check is in flight and the thread only sleeps.
                if (ready.get() && q != null) {
                    if (q.size > 0) {
                        ready.set(false)
                        currentDevice = q.poll()
                        if (currentDevice != null) {
                            checkDevice(currentDevice!!)
                        }
                        // Skipping the sleep after taking a device.
                        continue
                    }
                }
                try {
                    TimeUnit.MILLISECONDS.sleep(pollIntervalMs)
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    // 参数依次为待处理设备总数、请求成功数、请求失败数
    interface AlertCallback {
        fun onResult(total: Int, success: Int, failure: Int)
    }

    /** Starts closing the warnings (the warning dialog's name for startCheck). */
    fun start() {
        startCheck()
    }
}
