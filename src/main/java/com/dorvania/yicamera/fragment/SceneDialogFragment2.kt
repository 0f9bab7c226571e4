/*
 * Shows a dialog that switches the scene mode for the user's own scene-capable devices and shows
 * how each device's switch went. onCreate reads the mode from the "extra" argument and builds the
 * device list. Arm mode sends the request as soon as the view exists; other modes wait for
 * Confirm. Once the server accepts the mode, the online devices go to DoOpenCloseCameraUtil, and
 * each of its onDeviceStateChanged callbacks moves a progress counter shown in
 * SceneStatusSwitchView. At 100% the dialog either reports success and closes itself, or shows a
 * failure panel where the list or single rows can be retried. The fragment and its inner adapter
 * share devices, completedCount and deviceCount, while pendingSwitch decides whether closing
 * reports onSwitchSucceeded.
 */
package com.dorvania.yicamera.fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.network.api.ApiClient
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.DoCloseAlertUtil
import com.dorvania.yicamera.util.DoOpenCloseCameraUtil
import com.dorvania.yicamera.view.DividerItemDecoration
import com.dorvania.yicamera.view.SceneStatusSwitchView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Implementing OpenCloseCallback lets cameraController report each device's result back here, and
 * OnTouchListener supplies the drag-resize in onTouch.
 */
class SceneDialogFragment2 : DialogFragment(), DoOpenCloseCameraUtil.OpenCloseCallback, View.OnTouchListener {
    /**
     * These mode codes arrive as the "extra" argument, are passed to setSceneMode and are stored
     * in preferences; the getters expose the private constants to code outside the class.
     */
    companion object {
        private val TAG = SceneDialogFragment2::class.java.simpleName
        private const val MODE_DISARM = 0
        private const val MODE_ARM = 1
        private const val MODE_HOME = 2
        private const val MODE_SLEEP = 3
        private const val MODE_NONE: Int = -1

        fun getSleepMode(): Int {
            return MODE_SLEEP
        }

        fun getHomeMode(): Int {
            return MODE_HOME
        }

        fun getArmMode(): Int {
            return MODE_ARM
        }

        fun getDisarmMode(): Int {
            return MODE_DISARM
        }

        fun getNoneMode(): Int {
            return MODE_NONE
        }
    }

    /**
     * This callback is handed to the alert check that starts after a successful switch; the counts
     * it receives are not acted on here.
     */
    private class CloseAlertCallback : DoCloseAlertUtil.AlertCallback {
        override fun onResult(totalCount: Int, successCount: Int, failCount: Int) {
        }
    }

    private var recyclerView: RecyclerView? = null
    /**
     * These are the adapter's rows, fixed in onCreate; every switch round rewrites their
     * sceneState fields in place, and onDeviceStateChanged reads them back.
     */
    private val devices: MutableList<DeviceInfo> = ArrayList()
    private var titleView: TextView? = null
    private var confirmView: TextView? = null
    private var adapter: BaseDeviceAdapter? = null
    private var loadingAnimation: Animation? = null
    private var statusSwitchView: SceneStatusSwitchView? = null
    private var cameraController: DoOpenCloseCameraUtil? = null

    /**
     * Number of online devices handed to cameraController in the current round, used as the
     * divisor for progress.
     */
    private var deviceCount = 0
    /**
     * Results counted since the round began; refreshDeviceStates resets it, and retrying a failed
     * row lowers it by one.
     */
    private var completedCount = 0
    private var progress = 0

    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    /**
     * Bounds for the list height that onTouch clamps against.
     */
    private var maxHeight = 0
    private var minHeight = 0
    private var currentHeight = 0
    private var layoutParams: LinearLayout.LayoutParams? = null
    private var lastTouchY = 0f
    private var sceneMode = MODE_DISARM
    /**
     * Set when a switch request is sent and cleared if the request fails; every close path checks
     * it before calling onSwitchSucceeded.
     */
    private var pendingSwitch = false
    private var sceneStateListener: SceneStateListener? = null

    interface SceneStateListener {
        fun onSwitchSucceeded()
        fun onDismissed()
    }

    /**
     * Pushes the 0 to 100 percentage computed in onDeviceStateChanged to the status view.
     */
    private fun updateProgress() {
        statusSwitchView?.setProgress(progress)
    }

    private fun requestSceneSwitch() {
        ApiClient.getWarnModeRequester(false)
                .setSceneMode(sceneMode, 1, object : ResultCallback<Void?>() {
                    override fun onSuccess(what: Int, data: Void?) {
                        // The per-device switch starts only after the server accepts the mode, and
                        // refreshDeviceStates(false) includes every eligible device.
                        showCloseAlert()
                        refreshDeviceStates(false)
                        if (sceneMode == MODE_DISARM) {
                            // If the reply arrives after the fragment is detached, getString
                            // throws IllegalStateException, which is caught here.
                            try {
                                titleView?.setText(getString(R.string.system_switching_to_disarm))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Stores the accepted mode under DEVICE_STATE_SCENE.
                        PreferenceHelper.getInstance().putInt("DEVICE_STATE_SCENE", sceneMode)
                    }

                    override fun onFailure(what: Int, errorInfo: Bundle) {
                        // Clearing the flag stops a later close from reporting success.
                        pendingSwitch = false
                        if (activity != null) {
                            (activity as BaseActivity).helper.showToast(R.string.network_getDataFailed)
                        }
                    }
                })
    }

    private fun showCloseAlert() {
        DoCloseAlertUtil(lifecycle, CloseAlertCallback()).startCheck()
    }

    private fun initAdapter() {
        // The adapter is inner, so it binds rows straight from devices.
        adapter = DeviceListAdapter(R.layout.device_list_item)
    }

    fun setSceneStateListener(sceneStateListener: SceneStateListener) {
        this.sceneStateListener = sceneStateListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing Bundle and a missing key both end up as 0, which is MODE_DISARM.
        sceneMode = arguments?.getInt("extra") ?: MODE_DISARM
        // Every loading row in the adapter shares this one rotation animation.
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate)
        loadingAnimation?.interpolator = LinearInterpolator()
        devices.clear()
        val addedDeviceList = DeviceManager.getInstance().deviceListCopy
        for (deviceInfo in addedDeviceList) {
            // Only own (shareType 0), scene-capable devices chosen in the scene settings
            // (savedSelected) and not shared with the user, other than type 2, take part.
            if (deviceInfo.deviceType != 2 && deviceInfo.shareType == 0 && deviceInfo.isSupportScene && deviceInfo.savedSelected && !deviceInfo.isShare) {
                devices.add(deviceInfo)
            }
        }
        val readyDevices: MutableList<DeviceInfo> = ArrayList()
        val filteredDevices: MutableList<DeviceInfo> = ArrayList()
        for (deviceInfo in devices) {
            if (deviceInfo.deviceType != 2) {
                filteredDevices.add(deviceInfo)
            }
        }
        // Offline devices get state 3 (not switchable) and online ones get 1 (switching); only the
        // online ones count. For example, 4 devices with one offline give three in state 1 and
        // deviceCount 3.
        for (deviceInfo in filteredDevices) {
            if (!deviceInfo.online) {
                deviceInfo.sceneState = 3
            } else {
                deviceInfo.sceneState = 1
                readyDevices.add(deviceInfo)
            }
        }
        deviceCount = readyDevices.size
        // It is built with this fragment's lifecycle and with this fragment as callback, so
        // results arrive in onDeviceStateChanged.
        cameraController = DoOpenCloseCameraUtil(lifecycle, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clears the dialog window's default background behind the inflated layout.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        return inflater.inflate(R.layout.fragment_dialog_scene, container)
    }

    override fun onDestroyView() {
        // Frees the status view's bitmaps and cancels the timer once the views are gone.
        super.onDestroyView()
        statusSwitchView?.releaseBitmaps()
        timerTask?.cancel()
        timer?.cancel()
        timerTask = null
        timer = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Called on every dismissal, whether it follows success, failure or a manual close.
        sceneStateListener?.onDismissed()
    }

    override fun onStart() {
        super.onStart()
        // The window is 8 dp narrower than the screen, and its height follows the content.
        dialog?.window?.setLayout(DisplayUtil.screenWidth - DisplayUtil.dpToPx(8f), LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    // Dragging resizes the device list between minHeight and maxHeight.
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger up grows the list: lastTouchY 500 and event.y 460 add 40 px
                // before clamping.
                currentHeight += ((lastTouchY - event.y) * 1.0f).toInt()
                if (currentHeight < minHeight) {
                    currentHeight = minHeight
                } else if (currentHeight > maxHeight) {
                    currentHeight = maxHeight
                }
                layoutParams?.height = currentHeight
                recyclerView?.setLayoutParams(layoutParams)
                lastTouchY = event.y
            }
        }
        // Returning true consumes the whole gesture, so MOVE events keep arriving after DOWN.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing reports success whenever a request was sent and not rejected, even in the middle
        // of a round.
        view.findViewById<View>(com.syvolin.cloud.R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
            // The listener hears of success whenever a switch request did not fail, whatever the
            // per-device results were.
            if (pendingSwitch) {
                sceneStateListener?.onSwitchSucceeded()
            }
        }
        titleView = view.findViewById(com.syvolin.cloud.R.id.tvTitle)
        // Tapping the title opens the in-app web page that is passed as "path".
        titleView?.setOnClickListener {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("path", "http://app.camera-vendor.example/homeAwayFaq/index.html")
            startActivity(intent)
        }
        // Only arm has its own switching title; every other mode, home and sleep included, shows
        // the disarm hint.
        if (sceneMode == MODE_ARM) {
            titleView?.setText(R.string.system_switching_to_arm)
        } else {
            titleView?.setText(R.string.others_alarmMode_disarm_Hint)
        }
        statusSwitchView = view.findViewById(R.id.ssSceneStatus)
        statusSwitchView?.setSceneModel(sceneMode)
        confirmView = view.findViewById(com.syvolin.devicefunction.R.id.tvConfirm)
        // Confirm does two jobs: after a finished round with failures it closes the dialog, and
        // otherwise it sends the switch request.
        confirmView?.setOnClickListener {
            if (view.findViewById<LinearLayout>(R.id.llFail).visibility == View.VISIBLE) {
                dismissAllowingStateLoss()
                if (pendingSwitch) {
                    sceneStateListener?.onSwitchSucceeded()
                }
            } else {
                val statisticMap = HashMap<String, String>()
                StatisticHelper.reportEvent("home_disarm_mode_confirm_click", statisticMap)
                pendingSwitch = true
                requestSceneSwitch()
            }
        }
        val tvRetry = view.findViewById<TextView>(R.id.tvRetry)
        // Retry restores the title, hides the panel and switches again only the rows in state 2.
        tvRetry.setOnClickListener {
            titleView?.visibility = View.VISIBLE
            val llFail = view.findViewById<LinearLayout>(R.id.llFail)
            llFail.visibility = View.GONE
            if (sceneMode == MODE_ARM) {
                val statisticMap = HashMap<String, String>()
                StatisticHelper.reportEvent("home_arm_mode_retry_click", statisticMap)
                titleView?.setText(R.string.system_switching_to_arm)
            } else {
                titleView?.setText(R.string.others_alarmMode_disarm_Hint)
            }
            refreshDeviceStates(true)
        }
        val tvRetryPaint = view.findViewById<TextView>(R.id.tvRetry).paint
        // Assigning flags replaces all of the paint's flags, so anti-aliasing is switched back on
        // in the next statement.
        tvRetryPaint.flags = Paint.UNDERLINE_TEXT_FLAG
        view.findViewById<TextView>(R.id.tvRetry).paint.isAntiAlias = true
        recyclerView = view.findViewById(com.syvolin.babycam.R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val itemDecoration = DividerItemDecoration(DisplayUtil.dpToPx(1f), resources.getColor(R.color.color_E5E5E5))
        recyclerView?.addItemDecoration(itemDecoration)
        recyclerView?.invalidateItemDecorations()
        initAdapter()
        recyclerView?.setAdapter(adapter)
        // Arm starts at once with the list shown; other modes show Confirm and hide the list until
        // it is tapped.
        if (sceneMode == MODE_ARM) {
            recyclerView?.visibility = View.VISIBLE
            confirmView?.visibility = View.GONE
            pendingSwitch = true
            requestSceneSwitch()
        } else {
            confirmView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }
    }

    /**
     * Uses the class's simple name as the tag.
     */
    fun show(manager: FragmentManager) {
        this.show(manager, TAG)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        this.show(transaction, tag)
    }

    /**
     * Running pending transactions at once means the fragment is added by the time show returns;
     * the value returned is the commit id from super.
     */
    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val result = super.show(transaction, tag)
        fragmentManager?.executePendingTransactions()
        return result
    }

    // With retryFailedOnly only the devices that failed before are switched again.
    private fun refreshDeviceStates(retryFailedOnly: Boolean) {
        // Resetting the count starts a new progress round from 0.
        completedCount = 0
        val readyDevices: MutableList<DeviceInfo> = ArrayList()
        val filteredDevices: MutableList<DeviceInfo> = ArrayList()
        for (deviceInfo in devices) {
            val isHumiditySensor = deviceInfo.deviceType == 2
            // A retry round takes only rows in state 2, while a full round takes every row except
            // type 2.
            val shouldSkip = if (retryFailedOnly) {
                isHumiditySensor || deviceInfo.sceneState != 2
            } else {
                isHumiditySensor
            }
            if (!shouldSkip) {
                filteredDevices.add(deviceInfo)
            }
        }
        for (deviceInfo in filteredDevices) {
            if (!deviceInfo.online) {
                deviceInfo.sceneState = 3
            } else {
                deviceInfo.sceneState = 1
                readyDevices.add(deviceInfo)
            }
        }
        // Redraws the rows with their new states before the controller starts.
        adapter?.notifyDataSetChanged()
        deviceCount = readyDevices.size
        val isOpen = sceneMode == MODE_ARM
        // isOpen is true only in arm mode; every other mode passes false.
        cameraController?.openOrCloseList(isOpen, readyDevices)
        confirmView?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // If every chosen device is offline, nothing is sent to switch, so the failure panel
        // appears at once without Retry; if no device is chosen at all, this check does not
        // trigger.
        if (deviceCount == 0 && filteredDevices.isNotEmpty()) {
            view?.let { showFailurePanel(it, false) }
        }
    }

    /** Shows the failure panel, with Retry when retry is set, in place of the title. */
    private fun showFailurePanel(root: View, retry: Boolean) {
        root.findViewById<TextView>(R.id.tvRetry).visibility = if (retry) View.VISIBLE else View.GONE
        titleView?.visibility = View.GONE
        root.findViewById<LinearLayout>(R.id.llFail).visibility = View.VISIBLE
        // Confirm is shown again because, while llFail is visible, its click closes the dialog.
        confirmView?.visibility = View.VISIBLE
    }

    override fun onDeviceStateChanged(deviceInfo: DeviceInfo, isAddingOrEnabling: Boolean) {
        // Once the fragment is leaving, any further result just closes the dialog.
        if (isDetached || isHidden || isRemoving) {
            dismissAllowingStateLoss()
            return
        }
        adapter?.notifyDataSetChanged()
        completedCount++
        progress = (completedCount * 100) / deviceCount
        updateProgress()
        if (progress == 100) {
            var allSuccess = true
            var hasFailure = false
            // This loop reads every row, not just this round's: any state 2 means failure with
            // Retry, and any state 3 means failure without it. For example, states 0 and 3 give
            // allSuccess false and hasFailure false, so the panel has no Retry.
            for (device in devices) {
                when (device.sceneState) {
                    2 -> {
                        allSuccess = false
                        hasFailure = true
                    }
                    3 -> allSuccess = false
                    else -> {
                    }
                }
            }
            if (allSuccess) {
                if (sceneMode == MODE_DISARM) {
                    titleView?.setText(R.string.system_switching_disarm_success)
                } else {
                    titleView?.setText(R.string.system_switching_arm_success)
                }
                // Closes the dialog two seconds later on the main thread; AutoDispose drops the
                // timer when the fragment's lifecycle reaches the matching end event, so it does
                // not fire after that.
                Observable.timer(2, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                        .subscribe { _ ->
                            dismissAllowingStateLoss()
                            if (pendingSwitch) {
                                sceneStateListener?.onSwitchSucceeded()
                            }
                        }
            } else {
                showFailurePanel(view!!, hasFailure)
            }
        }
    }

    /**
     * Being inner lets a tap on a failed row change completedCount and call cameraController
     * directly.
     */
    private inner class DeviceListAdapter(layout: Int) : BaseDeviceAdapter(layout) {
        // sceneState: 0 ready, 1 switching, 2 failed (tap to retry), 3 not switchable
        override fun onBindItem(holder: BaseDeviceAdapter.ItemViewHolder?, position: Int) {
            // Rows read the fragment's own list, so changing sceneState and notifying redraws
            // them.
            val deviceInfo = devices[position]
            holder?.itemView?.findViewById<TextView>(R.id.tvDeviceName)?.text = deviceInfo.nickName
            val ivState = holder?.itemView?.findViewById<ImageView>(R.id.ivState)
            val tvState = holder?.itemView?.findViewById<TextView>(com.syvolin.cloud.R.id.tvState)
            when (deviceInfo.sceneState) {
                0 -> {
                    ivState?.visibility = View.VISIBLE
                    ivState?.clearAnimation()
                    ivState?.setImageResource(R.drawable.ic_scene_ready)
                    tvState?.setTextColor(resources.getColor(R.color.color_00BAAD))
                    // The on/off text depends on type: 3 uses onOff, 1 uses enabled, 4 uses
                    // switchOn; other types get no state text here.
                    when (deviceInfo.deviceType) {
                        1, 3 -> {
                            if (deviceInfo.deviceType == 3) {
                                tvState?.text = if (deviceInfo.onOff) getString(R.string.others_alarmMode_device_on) else getString(R.string.others_alarmMode_device_off)
                            } else {
                                tvState?.text = if (deviceInfo.enabled) getString(R.string.others_alarmMode_device_on) else getString(R.string.others_alarmMode_device_off)
                            }
                        }
                        4 -> tvState?.text = if (deviceInfo.switchOn) getString(R.string.others_alarmMode_device_on) else getString(R.string.others_alarmMode_device_off)
                    }
                    ivState?.setOnClickListener(null)
                }
                1 -> {
                    ivState?.visibility = View.VISIBLE
                    // Clearing first keeps a rebound row from stacking animations before the
                    // shared spin restarts.
                    ivState?.clearAnimation()
                    ivState?.startAnimation(loadingAnimation)
                    ivState?.setImageResource(R.drawable.ic_scene_loading)
                    tvState?.setTextColor(resources.getColor(R.color.color_A6ABBA))
                    tvState?.text = getString(R.string.system_loading)
                    ivState?.setOnClickListener(null)
                }
                2 -> {
                    ivState?.visibility = View.VISIBLE
                    ivState?.clearAnimation()
                    ivState?.setImageResource(R.drawable.ic_scene_fail)
                    tvState?.setTextColor(resources.getColor(R.color.color_F3534A))
                    tvState?.text = getString(R.string.others_somethingWrong)
                    ivState?.setOnClickListener {
                        // Takes back the failed result's count so this device's next result can
                        // complete the round again. For example, three devices are done and
                        // completedCount is 3; the tap makes it 2, and the new result brings it
                        // back to 3, which is 100%.
                        completedCount--
                        deviceInfo.sceneState = 1
                        notifyDataSetChanged()
                        cameraController?.openOrCloseSingle(sceneMode == MODE_ARM, deviceInfo)
                    }
                }
                3 -> {
                    // A row that cannot be switched has no icon and no tap action.
                    ivState?.visibility = View.GONE
                    ivState?.clearAnimation()
                    tvState?.setTextColor(resources.getColor(R.color.color_F3534A))
                    tvState?.text = getString(R.string.others_alarmMode_arm_errCode1)
                    ivState?.setOnClickListener(null)
                }
            }
            // The thumbnail comes from the device's "thumbnail" config value.
            holder?.itemView?.findViewById<ImageView>(R.id.ivDevice)?.setImageResource(deviceInfo.getConfigValue("thumbnail"))
        }

        override fun getItemCount(): Int {
            // The count includes every chosen device, offline ones shown in state 3 among them.
            return devices.size
        }
    }
}
