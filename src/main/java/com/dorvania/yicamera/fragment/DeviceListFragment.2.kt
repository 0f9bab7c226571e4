package com.dorvania.yicamera.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.SceneSettingActivity
import com.dorvania.yicamera.activity.camera.PlayerActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity
import com.dorvania.yicamera.activity.n10.GatewayDetailsActivity
import com.dorvania.yicamera.base.PushHelper
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.kami_h5.KamiH5Activity
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.google.android.material.appbar.AppBarLayout
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.widget.MarqueeTextView
import com.syvolin.log.AntsLog

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private lateinit var mNetWorkLayout: View
    private var bannerHeight: Int = 0
    private var deviceWarningFragment = DeviceWarningFragment()
    private var warnMode: WarnMode? = null
    private val keyword = ""
    private val adapter = DeviceListAdapter()
    private val allDevices = ArrayList<DeviceInfo>()
    private val kitList = ArrayList<DeviceInfo>()
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private var currentBanner: BannerView.BannerItem? = null
    private var scaleY: Float = 0.0f
    private var scrollOffset: Float = 0.0f
    private lateinit var tvCameraCount: TextView
    private lateinit var tvKitCount: TextView
    private lateinit var tvCameraHead: TextView
    private lateinit var kitHeadText: TextView
    private lateinit var foldDrawable: Drawable
    private lateinit var expandDrawable: Drawable
    private var bannerVisible = true
    private var isExpanded = false
    private var pageIndex: Int = 0
    private var pageSize: Int = 0
    private var connectivityReceiver: ConnectivityReceiver? = null
    private var playIntent: Intent? = null
    private var videoView: IjkVideoView? = null
    private var hasAlert = false
    private var isLoaded = false
    private var pendingCount: Int = 0
    private var deviceCount: Int = 0
    private val bypassDeviceIds: List<String> = ArrayList()
    private var popupWindow: PopupWindow? = null

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        /**
         * Registered without a handler, so this runs on the main thread and can touch views
         * directly.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                refreshNetworkStatus()
                refreshConnectivityState()
            }
        }
    }

    private fun onDeviceItemClick(position: Int) {
        try {
            // A row that is not a DeviceInfo throws here. The catch below only prints it, so the
            // click does nothing.
            val deviceInfo = adapter.getItemData(position) as DeviceInfo
            if (deviceInfo.isOnline) {
                val intent = Intent(activity, PlayerActivity::class.java)
                intent.putExtra("is_need_pin_code", false)
                StatisticHelper.trackDeviceCardState(activity, StatisticHelper.DeviceCardState.ONLINE)
                intent.putExtra("uid", deviceInfo.uid)
                startActivity(intent)
            } else {
                StatisticHelper.trackDeviceCardState(activity, StatisticHelper.DeviceCardState.OFFLINE)
                helper.showDialogResWithOptions(R.string.camera_hint_noConnection, R.string.cameraSetting_delete, R.string.system_refresh, true, object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                        // shareType 0 opens CameraSettingActivity, and any other value opens
                        // CameraSharedSettingActivity.
                        val intent: Intent = if (deviceInfo.shareType == 0) {
                            Intent(activity, CameraSettingActivity::class.java)
                        } else {
                            Intent(activity, CameraSharedSettingActivity::class.java)
                        }
                        intent.putExtra("uid", deviceInfo.uid)
                        intent.putExtra("fromOfflineDialog", true)
                        startActivity(intent)
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.OFFLINE_DELETE)
                    }

                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                        // Starts the list's refresh from code, as if the user had pulled.
                        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).startRefresh()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Toggles playback, keeping the furthest position reached for resuming.
    private fun playVideo2() {
        if (videoView != null) {
            if (videoView!!.isPlaying) {
                videoView!!.pause()
                // Example: pausing at 5000 with pendingCount 3000 stores 5000. A later pause at
                // 2000 leaves 5000, so the next start seeks back to 5000.
                if (videoView!!.currentPosition >= pendingCount) {
                    pendingCount = videoView!!.currentPosition
                }
            } else {
                videoView!!.seekTo(pendingCount)
                videoView!!.start()
            }
        }
    }

    private fun updateNetworkLayout(isSuccess: Boolean) {
        // With no network available, neither branch runs and the layouts stay as they were.
        if (helper.isNetworkAvailable) {
            // A true isSuccess shows the connect-failed message and hides the three reminders.
            // False hides the message and leaves the reminders to updateReminderVisibility.
            if (isSuccess) {
                mNetWorkLayout.visibility = View.VISIBLE
                val tvNetMsg = mNetWorkLayout.findViewById<View>(R.id.net_text) as MarqueeTextView
                tvNetMsg.text = getString(R.string.network_connectNetworkFailed)
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
            } else {
                mNetWorkLayout.visibility = View.GONE
                updateReminderVisibility()
            }
        }
    }

    private fun openDeviceDetail(position: Int) {
        try {
            val item = adapter.getItemData(position) as DeviceInfo
            if (item.isGateway()) {
                val intent = Intent(activity, GatewayDetailsActivity::class.java)
                intent.putExtra("uid", item.uid)
                startActivity(intent)
            } else {
                val kamiH5Helper = KamiH5Activity.Companion
                // If the fragment is detached, this cast throws and the catch below swallows it.
                val activity = activity as Activity
                kamiH5Helper.launch(
                    activity,
                    item,
                    kamiH5Helper.getPageDeviceDetail()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toggleCameraList() {
        // In the same way, a true bannerVisible means the camera rows are cleared, and the other
        // branch loads the main devices.
        if (bannerVisible) {
            bannerVisible = false
            allDevices.clear()
            allDevices.addAll(DeviceManager.tnpManager.getInstance().getMainDevices())
            adapter.notifyDataSetChanged()
        } else {
            bannerVisible = true
            allDevices.clear()
            adapter.notifyDataSetChanged()
        }
        updateKitHeaderVisibility()
        val tvName = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<TextView>(R.id.tvName)
        val drawable = if (bannerVisible) foldDrawable else expandDrawable
        tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun toggleKitList() {
        // A true isExpanded means the kit rows are cleared. The branch that clears the flag is the
        // one that loads them.
        if (isExpanded) {
            isExpanded = false
            kitList.clear()

            // Unless the region flag is set, sensor and hub kits are left out of the list.
            val kitDevices = DeviceManager.tnpManager.getInstance().getSubDevices().filter {
                // Other kit types are kept whatever the flag says.
                !(!RegionFlags.defaultEnabled && (it.isSensorKit() || it.isHubKit()))
            }

            kitList.addAll(kitDevices)
            adapter.notifyDataSetChanged()

            // Runs after notifyDataSetChanged, so adapter.itemCount already includes the added kit
            // rows.
            requireView().findViewById<RecyclerView>(R.id.rvDeviceList).u1(adapter.itemCount)
            requireView().findViewById<AppBarLayout>(R.id.appBar).setExpanded(false, true)
        } else {
            isExpanded = true
            kitList.clear()
            adapter.notifyDataSetChanged()
        }
        val tvName = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<TextView>(R.id.tvName)
        val drawable = if (isExpanded) foldDrawable else expandDrawable
        tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    private fun showWarningDialog() {
        val arguments = Bundle()
        // warnMode may still be null here and is passed as is.
        arguments.putSerializable(DeviceWarningFragment.WARN_MODE_KEY, warnMode)
        // The one deviceWarningFragment is reused, so each call replaces its arguments and
        // listener.
        deviceWarningFragment.setArguments(arguments)
        deviceWarningFragment.setListener(object : DeviceWarningFragment.DeviceWarningListener {
            override fun onDisarm() {
                requestAlarmData(SceneDialogFragment2.disarmMode)
            }

            override fun onClose(bool: Boolean) {
                if (bool) {
                    startLoading()
                }
            }
        })
        try {
            // If show throws, the exception is only printed and no dialog appears.
            deviceWarningFragment.show(childFragmentManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun openSceneDialog(mode: Int, isFirstLogin: Boolean) {
        val deviceList = DeviceManager.tnpManager.getInstance().getDeviceListCopy()
        var result: Any?
        var bool = false
        var bool3 = false
        for (deviceInfo in deviceList) {
            result = deviceInfo
            if (result.getDeviceType() != 2) {
                if (result.shareType == 0) {
                    // On first login or in noneMode, every counted device passes whatever
                    // supportsScene says.
                    if (result.supportsScene || isFirstLogin || mode == SceneDialogFragment2.noneMode) {
                        bool = true
                        bool3 = true
                    } else {
                        bool = true
                    }
                }
            }
        }
        // bool means some device of a type other than 2 has shareType 0, and bool3 means one of
        // those also passed the scene check. If such devices exist but all fail the check, the
        // zero-device toast is shown. If there are none, the alarm-mode hint is shown.
        if (bool && !bool3) {
            helper.showShortToastRes(R.string.system_mode_zero_device_toast)
            return
        } else if (!bool3) {
            helper.showShortToastRes(R.string.others_alarmMode_hint)
            return
        }
        // noneMode and first login skip the dialog and open SceneSettingActivity instead.
        if (mode != SceneDialogFragment2.noneMode && !isFirstLogin) {
            result = SceneDialogFragment2()
            (result as SceneDialogFragment2).setSceneStateListener(object : SceneDialogFragment2.SceneStateListener {
                override fun onDismissed() {
                    refreshBannerStatus()
                }

                override fun onSwitchSucceeded() {
                    startLoading()
                }
            })
            val arguments = Bundle()
            arguments.putInt("extra", mode)
            (result as SceneDialogFragment2).setArguments(arguments)
            try {
                (result as SceneDialogFragment2).show(childFragmentManager)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return
        }
        val intent = Intent(getContext(), SceneSettingActivity::class.java)
        intent.putExtra("FIRST_LOGIN_FLAG", isFirstLogin)
        // The same 2028 goes in the extra and is used as the request code, so the result arrives
        // under 2028.
        intent.putExtra("extra", 2028)
        startActivityForResult(intent, 2028)
    }

    private fun openStayAwayDialog(mode: Int) {
        val deviceList = DeviceManager.tnpManager.getInstance().getDeviceListCopy()
        var result: Any?
        var bool = false
        for (deviceInfo in deviceList) {
            result = deviceInfo
            if (result.getDeviceType() != 2) {
                if (result.shareType == 0) {
                    // A device counts only for homeMode with supportsHomeMode or for sleepMode
                    // with supportsSleepMode. Any other mode never sets bool, so the hint toast is
                    // always shown.
                    if (mode != SceneDialogFragment2.homeMode || !result.supportsHomeMode) {
                        if (mode == SceneDialogFragment2.sleepMode && result.supportsSleepMode) {
                            bool = true
                        }
                    } else {
                        bool = true
                    }
                }
            }
        }
        if (!bool) {
            helper.showShortToastRes(R.string.others_alarmMode_hint)
            return
        }
        result = StayAwayDialogFragment()
        (result as StayAwayDialogFragment).setArmStateListener(object : StayAwayDialogFragment.ArmStateListener {
            override fun onClosed() {
                startLoading()
            }

            override fun onDismissed() {}
        })
        val arguments = Bundle()
        arguments.putInt("extra", mode)
        (result as StayAwayDialogFragment).setArguments(arguments)
        try {
            (result as StayAwayDialogFragment).show(childFragmentManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun handlePushAlerts(alerts: List<AlertInfo>?) {
        // A detached fragment drops these alerts and leaves pendingDid untouched for a later call.
        if (activity == null) {
            return
        }
        var refresh = false
        // A null or empty list neither caches anything nor forces a refresh.
        if (alerts != null && !alerts.isEmpty()) {
            refresh = true
            PushHelper.cacheAlerts(alerts)
        }
        val did = PushHelper.pendingDid
        AntsLog.D(" did from push message : $did")
        if (!TextUtils.isEmpty(did)) {
            if (PushHelper.isPendingDid(did)) {
                PushHelper.handlePendingDid(did)
                // Clearing pendingDid makes the isEmpty check skip it on later calls, so one push
                // is handled once.
                PushHelper.pendingDid = ""
                refresh = true
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged()
        }
        (activity as MainActivity?)?.updateCameraTabDot()
    }

    private fun registerConnectivityReceiver() {
        connectivityReceiver = ConnectivityReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.priority = 1000
        // registerReceiver returns the last matching sticky broadcast or null, and that is what
        // playIntent keeps. activity!! throws if the fragment is detached.
        playIntent = activity!!.registerReceiver(connectivityReceiver, intentFilter)
    }

    companion object {
        /**
         * Kept in the companion, so the flag is shared by all instances and outlives a recreated
         * fragment within the same process.
         */
        private var cloudReminderDismissed = false
    }
}
