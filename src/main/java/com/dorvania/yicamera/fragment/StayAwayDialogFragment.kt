/*
 * Shows a dialog that runs the chosen scene (home/stay or sleep/away) on the user's own non-shared
 * devices that are set for that scene, listing each device with its own status and an overall
 * progress value. onCreate picks the devices and loads the spinner animation. onViewCreated builds
 * the list and calls updateDeviceList, which marks each row and hands the online devices to
 * DoOpenCloseCameraUtil. The util reports back through onDeviceStateChanged, which counts finished
 * devices, turns the count into a percent for the status view, and dismisses two seconds after
 * reaching 100 if no row is failed or skipped. A failed row can be tapped to run that one device
 * again.
 */
package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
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
import com.dorvania.yicamera.adapter.BaseDeviceAdapter.ItemViewHolder
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.DoOpenCloseCameraUtil
import com.dorvania.yicamera.view.DividerItemDecoration
import com.dorvania.yicamera.view.SceneStatusSwitchView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.syvolin.base.h5.H5Activity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

/**
 * Acts as the scene util's callback and as a touch listener that drags the list height between
 * minHeight and maxHeight.
 */
class StayAwayDialogFragment : DialogFragment(), DoOpenCloseCameraUtil.OpenCloseCallback, View.OnTouchListener {
    companion object {
        private val TAG = StayAwayDialogFragment::class.java.simpleName
    }

    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    /**
     * Replaced in onCreate by the "extra" argument; it picks both the device filter and the title
     * text.
     */
    private var sceneMode = SceneDialogFragment2.getHomeMode()

    //用于显示的全部设备
    private val devices = ArrayList<DeviceInfo>()
    private var adapter: BaseDeviceAdapter? = null
    private var loadingAnimation: Animation? = null
    private var statusSwitchView: SceneStatusSwitchView? = null
    private var cameraUtil: DoOpenCloseCameraUtil? = null
    /**
     * deviceTotal is the size of the last enqueued batch and completedCount the callbacks seen
     * since then; progress is their integer percent, e.g. 2 of 3 gives 200/3 = 66 and 3 of 3 gives
     * 100.
     */
    private var deviceTotal = 0
    private var completedCount = 0
    private var progress = 0
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var maxHeight = 0
    private var minHeight = 0
    /**
     * currentHeight is the list height applied by onTouch, always clamped into [minHeight,
     * maxHeight].
     */
    private var currentHeight = 0
    private var layoutParams: LinearLayout.LayoutParams? = null
    private var lastTouchY = 0f
    /**
     * onClosed is only sent when this is true; onDismissed does not depend on it.
     */
    private var notifyArmListener = false

    private var armStateListener: ArmStateListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt yields 0 when the key is missing; the home-mode fallback only applies when
        // there are no arguments at all.
        sceneMode = arguments?.getInt("extra") ?: SceneDialogFragment2.getHomeMode()
        loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate)
        loadingAnimation?.interpolator = LinearInterpolator()
        devices.clear()
        val list = DeviceManager.getInstance().deviceListCopy
        for (deviceInfo in list) {
            // Devices with state 2, or shared in either form, are never shown; home mode keeps
            // devices flagged stateStay and sleep mode keeps those flagged stateAway.
            if (deviceInfo.state != 2 && deviceInfo.shareType == 0 && !deviceInfo.isShare) {
                if (sceneMode == SceneDialogFragment2.getHomeMode() && deviceInfo.stateStay) {
                    devices.add(deviceInfo)
                } else if (sceneMode == SceneDialogFragment2.getSleepMode() && deviceInfo.stateAway) {
                    devices.add(deviceInfo)
                }
            }
        }
        val filterDevices = ArrayList<DeviceInfo>()
        val eligibleDevices = ArrayList<DeviceInfo>()
        for (deviceInfo in devices) {
            if (deviceInfo.state != 2) {
                eligibleDevices.add(deviceInfo)
            }
        }
        // An offline device is marked 3 (skipped) and left out of the count. Every other
        // device is marked 1 (loading) and counted, so deviceTotal includes only devices that will
        // actually be enqueued.
        for (deviceInfo in eligibleDevices) {
            if (!deviceInfo.online) {
                deviceInfo.sceneState = 3
            } else {
                deviceInfo.sceneState = 1
                filterDevices.add(deviceInfo)
            }
        }
        // This count is recomputed by updateDeviceList before anything is enqueued.
        deviceTotal = filterDevices.size
        // The util gets this fragment's lifecycle and reports each device's result to
        // onDeviceStateChanged.
        cameraUtil = DoOpenCloseCameraUtil(lifecycle, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        return inflater.inflate(R.layout.fragment_dialog_stay_away, container)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        statusSwitchView?.releaseBitmaps()
        // The timer and task are cancelled with the view and cleared so they cannot outlive it.
        timerTask?.cancel()
        timer?.cancel()
        timerTask = null
        timer = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent on every dismissal, including the close button and the auto-dismiss.
        armStateListener?.onDismissed()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the dialog window exists: full screen width less 8dp, height
        // wrapping the content.
        dialog?.window?.setLayout(DisplayUtil.screenWidth - DisplayUtil.dpToPx(8f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> lastTouchY = event.y
            MotionEvent.ACTION_MOVE -> {
                // Dragging up grows the list, e.g. lastTouchY 500 and event.y 470 add 30px before
                // clamping.
                var changeHeight = (lastTouchY - event.y) * 1.0f
                currentHeight += changeHeight.toInt()
                if (currentHeight < minHeight) {
                    currentHeight = minHeight
                } else if (currentHeight > maxHeight) {
                    currentHeight = maxHeight
                }
                layoutParams?.height = currentHeight
                recyclerView?.layoutParams = layoutParams
                lastTouchY = event.y
            }
        }
        // Returning true consumes the gesture so the following MOVE events keep arriving here.
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ivClose).setOnClickListener {
            // The dialog is dismissed first; onClosed follows only when notifyArmListener is set.
            dismissAllowingStateLoss()
            if (notifyArmListener) {
                armStateListener?.onClosed()
            }
        }
        titleView = view.findViewById(R.id.tvTitle)
        // Tapping the title opens the help page in H5Activity through the "path" extra.
        titleView?.setOnClickListener {
            val intent = Intent(context, H5Activity::class.java)
            intent.putExtra("path", "http://app.camera-vendor.example/homeAwayFaq/index.html")
            startActivity(intent)
        }

        if (sceneMode == SceneDialogFragment2.getHomeMode()) {
            titleView?.setText(R.string.cove_yihome_home_page_cove_arm_stay)
        } else {
            titleView?.setText(R.string.cove_yihome_home_page_cove_arm_away)
        }
        statusSwitchView = view.findViewById(R.id.ssArmStatus)
        statusSwitchView?.setSceneModel(sceneMode)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Draws a 1dp divider between rows.
        recyclerView?.addItemDecoration(DividerItemDecoration(DisplayUtil.dpToPx(1f), resources.getColor(R.color.color_E5E5E5)))
        recyclerView?.invalidateItemDecorations()
        initAdapter()
        recyclerView?.adapter = adapter
        recyclerView?.visibility = View.VISIBLE
        // false runs every listed device with state other than 2, not only the failed ones.
        updateDeviceList(false)
    }

    private fun initAdapter() {
        adapter = DeviceAdapter(R.layout.device_list_item)
    }

    inner class DeviceAdapter(layoutRes: Int) : BaseDeviceAdapter(layoutRes) {
        override fun onBindItem(holder: ItemViewHolder?, position: Int) {
            // Rows read the fragment's own list, so a changed sceneState shows after
            // notifyDataSetChanged.
            val deviceInfo = devices[position]
            val mTvDeviceName: TextView? = holder?.itemView?.findViewById(R.id.tvDeviceName)
            mTvDeviceName?.text = deviceInfo.nickName


            val ivState: ImageView? = holder?.itemView?.findViewById(R.id.ivState)
            val tvState: TextView? = holder?.itemView?.findViewById(R.id.tvState)
            // sceneState 3 means skipped because offline, 0 done, 1 running and 2 failed; every
            // branch clears the icon's animation first because rows are recycled.
            when (deviceInfo.sceneState) {
                3 -> {
                    //场景标志为1，未执行
                    ivState?.visibility = View.GONE
                    ivState?.clearAnimation()
                    tvState?.setTextColor(resources.getColor(R.color.color_F3534A))
                    tvState?.text = getString(R.string.others_alarmMode_arm_errCode1)
                    ivState?.setOnClickListener(null)
                }
                0 -> {
                    //表示成功
                    ivState?.visibility = View.VISIBLE
                    ivState?.clearAnimation()
                    ivState?.setImageResource(R.drawable.ic_scene_ready)
                    tvState?.setTextColor(resources.getColor(R.color.color_00BAAD))

                    val state = deviceInfo.state
                    // The done text is only set for device states 1, 3 and 4, and depends on
                    // whether the device is flagged for the current scene.
                    if (state == 1 || state == 3 || state == 4) {
                        if (sceneMode == SceneDialogFragment2.getHomeMode()) {
                            tvState?.text = if (deviceInfo.stateStay) getString(R.string.cove_turn_on_specific_camera) else getString(R.string.cove_turn_off_specific_camera)
                        } else {
                            tvState?.text = if (deviceInfo.stateAway) getString(R.string.cove_turn_on_specific_camera) else getString(R.string.cove_turn_off_specific_camera)
                        }
                    }
                    ivState?.setOnClickListener(null)
                }
                1 -> {
                    //转圈圈
                    ivState?.visibility = View.VISIBLE
                    ivState?.clearAnimation()
                    ivState?.startAnimation(loadingAnimation)
                    ivState?.setImageResource(R.drawable.ic_scene_loading)
                    tvState?.setTextColor(resources.getColor(R.color.color_A6ABBA))
                    tvState?.text = getString(R.string.system_loading)
                    ivState?.setOnClickListener(null)
                }
                2 -> {
                    //表示错误了
                    ivState?.visibility = View.VISIBLE
                    ivState?.clearAnimation()
                    ivState?.setImageResource(R.drawable.ic_scene_fail)
                    tvState?.setTextColor(resources.getColor(R.color.color_F3534A))
                    tvState?.text = getString(R.string.others_somethingWrong)
                    // The row goes back to running and completedCount drops by one, so the
                    // callback for this retry brings the count back to where it was rather than
                    // past deviceTotal. With 3 devices and one failed, the count goes 3 to 2 to 3,
                    // so progress reaches 100 again and the auto-dismiss check runs once more.
                    ivState?.setOnClickListener { //列表状态改变
                        deviceInfo.sceneState = 1
                        notifyDataSetChanged()
                        completedCount--
                        cameraUtil?.enqueueSceneDevice(sceneMode, deviceInfo)
                    }
                }
            }

            val mIvDevice: ImageView? = holder?.itemView?.findViewById(R.id.ivDevice)
            // The thumbnail comes from the device's "thumbnail" config value.
            mIvDevice?.setImageResource(deviceInfo.getConfigValue("thumbnail"))
        }

        override fun getItemCount(): Int {
            return devices.size
        }
    }

    /**
     * With retryFailedOnly, only rows in state 2 (failed) are rerun. Both counters restart here,
     * so progress measures only this batch.
     */
    private fun updateDeviceList(retryFailedOnly: Boolean) {
        completedCount = 0
        val filterDeviceList = ArrayList<DeviceInfo>()
        val eligibleDevices = ArrayList<DeviceInfo>()
        for (deviceInfo in devices) {
            if (retryFailedOnly) {
                //只重试失败的设备
                if (deviceInfo.state == 2 || deviceInfo.sceneState != 2) {
                    continue
                }
            } else {
                if (deviceInfo.state == 2) {
                    continue
                }
            }
            eligibleDevices.add(deviceInfo)
        }

        for (deviceInfo in eligibleDevices) {
            if (!deviceInfo.online) {
                deviceInfo.sceneState = 3
            } else {
                deviceInfo.sceneState = 1
                filterDeviceList.add(deviceInfo)
            }
        }
        // The list is refreshed before enqueueing so rows show running or offline before any
        // result arrives.
        adapter?.notifyDataSetChanged()
        deviceTotal = filterDeviceList.size
        cameraUtil?.enqueueSceneDevices(sceneMode, filterDeviceList)
        recyclerView?.visibility = View.VISIBLE
    }

    private fun updateProgress() {
        statusSwitchView?.setProgress(progress)
    }

    override fun onDeviceStateChanged(deviceInfo: DeviceInfo, success: Boolean) {
        // Results that arrive while the fragment is detached, hidden or being removed dismiss the
        // dialog instead of updating it.
        if (!isDetached && !isHidden && !isRemoving) {
            adapter?.notifyDataSetChanged()
            completedCount++
            progress = completedCount * 100 / deviceTotal
            updateProgress()
            if (progress == 100) {
                //2s后弹窗消失
                var canAutoDismiss = true
                // The check covers every listed device, not only this batch, so any failed or
                // offline row keeps the dialog open for the user.
                for (device in devices) {
                    if (device.sceneState == 2 || device.sceneState == 3) {
                        canAutoDismiss = false
                        break
                    }
                }
                if (canAutoDismiss) {
                    // AutoDispose ties the 2s timer to this fragment's lifecycle, so it is
                    // disposed rather than dismissing after the fragment has gone.
                    Observable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable<Long>(AndroidLifecycleScopeProvider.from(this))).subscribe {
                        dismissAllowingStateLoss()
                        if (notifyArmListener) {
                            armStateListener?.onClosed()
                        }
                    }
                }
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    fun setArmStateListener(armStateListener: ArmStateListener) {
        this.armStateListener = armStateListener
    }

    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * Routed through the transaction overload so the pending-transaction flush below also runs for
     * this entry point.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        show(ft, tag)
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        val result = super.show(transaction, tag)
        // Running pending transactions at once means the fragment is added by the time show
        // returns.
        fragmentManager?.executePendingTransactions()
        return result
    }

    /**
     * onDismissed is sent on every dismissal; onClosed only after the close button or the
     * auto-dismiss, and only when notifyArmListener is true.
     */
    interface ArmStateListener {
        fun onDismissed()

        fun onClosed()
    }
}
