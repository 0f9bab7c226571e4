/*
 * Sends an arming request for the scene state passed in the intent, then fetches a prepare time
 * and waits for the device to confirm arming. The chain runs onCreate, requestBypass,
 * fetchPrepareTime and then startCountdown, which arms a timeout on the activity handler and
 * starts checkResultTask, which re-queues itself through scheduleCheck. The screen closes on
 * confirmation, on two specific error codes, or on timeout, which first reverts the setting. The
 * outcomes that end the wait post RefreshEvent2 and CoveFinishEvent, and the timeout and onDestroy
 * clear every queued handler callback. The cancel button opens CoveDisarmingActivity and closes
 * this screen only when that screen reports a cancelled arming.
 */
package com.dorvania.yicamera.activity.cove

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.fragment.SceneDialogFragment2
import com.uber.autodispose.AutoDispose
import com.syvolin.base.EventBus
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.CoveFinishEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.log.AppLogger
import com.syvolin.base.ui.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class CoveByPassCountActivity : BaseActivity(), View.OnClickListener {

    private val tag = "CoveByPassCountActivity"
    /**
     * Only written into bypass_count_tv as its initial text in onCreate.
     */
    private var bypassCount = 60
    /**
     * Delay between result polls, used by scheduleCheck.
     */
    private val checkIntervalMs = 5000L
    /**
     * Replaced from the intent in onCreate; decides the status label and the state sent to
     * changeCoveStatus.
     */
    private var sceneState: Int = SceneDialogFragment2.Companion.getHomeMode()

    // polls the arming result until it is confirmed or fails for good
    private val checkResultTask = object : Runnable {
        override fun run() {
            DeviceManager.getInstance().checkArmingResult()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : ResultObserver<Boolean>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        AppLogger.error(tag, "check result error $e")
                        // Only these two codes end the wait; they post the same events as success
                        // but set no result. Any other error queues another check five seconds
                        // later, so polling goes on until timeoutTask fires.
                        if (e is OkHttpException && (e.getCode() == 50047 || e.getCode() == 50052)) {
                            EventBus.getInstance().post(RefreshEvent2())
                            EventBus.getInstance().post(CoveFinishEvent())
                            dismissLoading()
                            finish()
                        } else {
                            scheduleCheck()
                        }
                    }

                    override fun onNext(value: Boolean) {
                        if (value) {
                            AppLogger.d(tag, "check result success")
                            EventBus.getInstance().post(RefreshEvent2())
                            EventBus.getInstance().post(CoveFinishEvent())
                            dismissLoading()
                            // Hands the launching intent back as result data with RESULT_OK.
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            AppLogger.d(tag, "check result pending, continue")
                            // False means arming is not yet confirmed, so another check is queued.
                            scheduleCheck()
                        }
                    }
                })
        }
    }

    // once the prepare time has passed, revert the setting and give up
    private val timeoutTask = Runnable {
        // Drops the queued poll, and anything else on the handler, before the revert starts.
        handler.removeCallbacksAndMessages(null)
        DeviceManager.getInstance().revertCoveSetting().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(result: JSONObject) {
                    AppLogger.d(tag, "check result timout, revert setting")
                    EventBus.getInstance().post(RefreshEvent2())
                    EventBus.getInstance().post(CoveFinishEvent())
                    helper.showMessage(R.string.system_timeout)
                    finish()
                }

                // A failed revert ends the same way as a successful one: events posted, timeout
                // message shown, screen closed.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    AppLogger.d(tag, "check result timout, revert setting failed $e")
                    EventBus.getInstance().post(RefreshEvent2())
                    EventBus.getInstance().post(CoveFinishEvent())
                    helper.showMessage(R.string.system_timeout)
                    finish()
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cove_bypass_count)
        title = ""
        // With the extra missing it falls back to home mode; any other value shows the away label.
        sceneState = intent.getIntExtra("DEVICE_STATE_SCENE", SceneDialogFragment2.Companion.getHomeMode())
        if (SceneDialogFragment2.Companion.getHomeMode() == sceneState) findViewById<TextView>(R.id.tvState).text = getString(R.string.cove_yihome_home_page_cove_stay_arming)
        else findViewById<TextView>(R.id.tvState).text = getString(R.string.cove_yihome_home_page_cove_away_arming)
        findViewById<TextView>(R.id.bypass_count_tv)?.apply {
            text = bypassCount.toString()
        }
        findViewById<Button>(R.id.bypass_count_cancel)?.setOnClickListener(this)
        requestBypass()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = true
        when (keyCode) {
            KeyEvent.KEYCODE_BACK ->
                // the back key is swallowed on this screen
                return result
            else -> result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    private fun requestBypass() {
        // On success the prepare time is fetched next; on failure only RefreshEvent2 is posted,
        // not CoveFinishEvent.
        DeviceManager.getInstance().changeCoveStatus("",  sceneState).subscribeOn(Schedulers.io())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onError(e: Throwable) {
                    EventBus.getInstance().post(RefreshEvent2())
                    dismissLoading()
                    helper.showMessage(R.string.network_failed_request)
                    finish()
                }

                override fun onNext(result: JSONObject) {
                    fetchPrepareTime()
                }
            })
    }

    private fun scheduleCheck() {
        // Removing first keeps at most one pending poll, even when callers schedule repeatedly.
        handler.removeCallbacks(checkResultTask)
        handler.postDelayed(checkResultTask, checkIntervalMs)
    }

    private fun fetchPrepareTime() {
        DeviceManager.getInstance().getCoveCapacity()
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<Int>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    EventBus.getInstance().post(RefreshEvent2())
                    dismissLoading()
                    helper.showMessage(R.string.network_failed_request)
                    finish()
                }
                override fun onNext(prepareTime: Int) {
                    AppLogger.d(tag, "get prepare time = $prepareTime")
                    startCountdown(prepareTime)
                }
            })
    }

    private fun startCountdown(prepareTime: Int) {
        // The prepare time is in seconds; for example, 30 becomes 30000 ms. With a first check
        // after 5 s, about six polls fit before the timeout.
        handler.postDelayed(timeoutTask, prepareTime * 1000L)
        scheduleCheck()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2029 matches the request code used in onClick. A false or missing
        // SCENE_ARM_CANCEL_RESULT leaves this screen open, and polling continues.
        if (requestCode == 2029) {
            if (data?.getBooleanExtra("SCENE_ARM_CANCEL_RESULT", false) == true) {
                finish()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            com.yitechnology.kamihome.R.id.bypass_count_cancel -> {
                // Opens the PIN screen in arm-cancel mode and passes along the current scene
                // state.
                val intent = Intent(this, CoveDisarmingActivity::class.java)
                intent.putExtra("DEVICE_STATE_SCENE", sceneState)
                intent.putExtra("SCENE_ARM_CANCEL", true)
                startActivityForResult(intent, 2029)
            }
        }
    }
}
