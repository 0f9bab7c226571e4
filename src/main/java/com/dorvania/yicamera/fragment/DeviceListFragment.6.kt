package com.dorvania.yicamera.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity
import com.dorvania.yicamera.activity.cove.CoveDisarmingActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.setup.CameraModelConfig
import com.dorvania.yicamera.util.TimeUtil
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.babycam.BabyServiceManager
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ui.MultiPlayerFragment2
import com.syvolin.yiplayer.ui.MutiPlayerActivity
import java.util.HashMap

/**
 * Home tab listing devices, kits, banners and alert status; deviceCount holds the scene mode last
 * chosen in onClick, and onActivityResult reads it back.
 */
class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {
    private var curWarnMode: WarnMode? = null

    private var videoView: IjkVideoView? = null

    private val allDevices = ArrayList<DeviceInfo>()
    private val kitList = ArrayList<DeviceInfo>()
    private var tempBannerList: ArrayList<BannerView.BannerItem>? = null
    private val adapter = DeviceListAdapter()
    private lateinit var armedDrawable: Drawable
    private lateinit var arrowExpandDrawable: Drawable
    private lateinit var tvCameraHead: TextView
    private var deviceCount: Int = 0

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver ignores any broadcast other than a connectivity change.
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                refreshNetworkStatus()
                refreshConnectivityState()
            }
        }
    }

    private var connectivityReceiver: ConnectivityReceiver? = null

    private var appBarOffset = 0f

    private lateinit var refreshTask: Runnable

    override fun onRefresh(refresh: RecyclerViewPullToRefresh?) {
        //每次刷新应把上一次WarnMode清空
        curWarnMode = null
        startLoading()
    }

    fun startLoading() {
        showLoading()
        // Removing first keeps at most one refreshTask pending, so repeated pulls restart the
        // 20000 ms (20 s) delay instead of stacking runs.
        handler.removeCallbacks(refreshTask)
        handler.postDelayed(refreshTask, 20000)
        loadBanners()
        viewModel.refreshDeviceList()
        viewModel.loadAlerts()
        viewModel.loadE911Info(false)
        viewModel.deleteExpiredAlerts()
    }

    fun setLightStatusBar(activity: Activity, light: Boolean) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so on older versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (light) {
                activity.window.decorView.systemUiVisibility =
                    activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // AND with the inverted flag clears only the light-status-bar bit and leaves the
                // other visibility flags as they were.
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    fun handleBanner(info: BannerDetailInfo.BannerDetailBean) {
        val aShowFlag = TimeUtil.isBannerValid(info)
        if (aShowFlag) {
            showAnniversaryDialog(info)
        }
    }

    fun updateStatusBarStyle() {
        activity?.let {
            // Offset 0.3 gives true and sets the light-status-bar flag; offset 0.7 gives false and
            // clears it. Exactly 0.5 still counts as light.
            setLightStatusBar(it, !(appBarOffset > 0.5))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment always starts with the flag cleared, whatever appBarOffset holds.
        setLightStatusBar(activity!!, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Continues only if at least one device has deviceCategory not 2, onlineStatus 0 and
            // supportScene. The loop does not stop early, which only sets the same flag again.
            if (requestCode == 2028) {
                var isResultCodeReturn = false
                for (deviceInfo in DeviceManager.instance.deviceListCopy) {
                    if (deviceInfo.deviceCategory != 2 && deviceInfo.onlineStatus == 0 && deviceInfo.supportScene) {
                        isResultCodeReturn = true
                    }
                }
                if (!isResultCodeReturn) {
                    AntsLog.D("no device to change mode, return directly")
                    return
                }
                changeSceneMode(deviceCount, false)
            } else if (requestCode == 2030) {
                // The device must support the mode held in deviceCount; any mode other than home
                // or sleep never sets the flag, so the method returns.
                var isResultCodeReturn = false
                for (deviceInfo in DeviceManager.instance.deviceListCopy) {
                    if (deviceInfo.deviceCategory != 2 && deviceInfo.onlineStatus == 0) {
                        if (deviceCount == SceneDialogFragment2.getHomeMode() && deviceInfo.supportHomeMode) {
                            isResultCodeReturn = true
                        } else if (deviceCount == SceneDialogFragment2.getSleepMode() && deviceInfo.supportSleepMode) {
                            isResultCodeReturn = true
                        }
                    }
                }
                if (!isResultCodeReturn) {
                    AntsLog.D("no device to change mode, return directly")
                    return
                }
                requestDevices()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            com.yitechnology.kamihome.R.id.baby_service_activate_remind -> {
                // first baby device whose free cloud service still has to be activated
                var uid = ""
                var nickName = ""
                for (device in DeviceManager.instance.deviceListCopy) {
                    // The loop stops at the first baby device whose free cloud service still needs
                    // activating. If none matches, activeService is still called with the initial
                    // uid and nickName.
                    if (!device.isBabyDevice()) {
                        continue
                    }
                    val freeCloudInfo: FreeCloudInfo? = CloudRepository.getSharedInstance().getFreeCloudInfo(device.uid)
                    if (freeCloudInfo == null || !freeCloudInfo.shouldActive()) {
                        continue
                    }
                    uid = device.uid
                    nickName = device.nickName
                    break
                }
                BabyServiceManager.activeService(context!!, uid, nickName)
            }
            com.yitechnology.kamihome.R.id.cloud_manage_remind -> {
                CloudRepository.getSharedInstance().openPlanPage()
            }
            com.yitechnology.kamihome.R.id.cloud_reminder -> {
                CloudRepository.getSharedInstance().openPlanPage()
            }
            com.yitechnology.kamihome.R.id.ivAddCameraBlue, com.dorvania.yicamera.R.id.ivAddCameraGreen, com.yitechnology.kamihome.R.id.ivAddCameraWhite -> {
                CameraModelConfig.isReconnect = false
                mActivity.toActivity(CameraTypeSelectActivity::class.java)
            }
            com.yitechnology.kamihome.R.id.rlArmed -> {

                // Stored before the request so a later onActivityResult acts on the mode the user
                // picked.
                deviceCount = SceneDialogFragment2.getArmMode()
                requestAlarmDeviceData(SceneDialogFragment2.getArmMode())

                StatisticHelper.onEvent(context, "home_arm_mode_click", HashMap<String, String>())
            }
            com.yitechnology.kamihome.R.id.rlDisarmed, com.dorvania.yicamera.R.id.rlDisarmAlert, com.yitechnology.kamihome.R.id.ivAlermStatus -> {

                deviceCount = SceneDialogFragment2.getDisarmMode()
                requestAlarmDeviceData(SceneDialogFragment2.getDisarmMode())

                if (v.id == com.yitechnology.kamihome.R.id.rlDisarmed) {
                    StatisticHelper.onEvent(context, "home_disarm_mode_click", HashMap<String, String>())
                } else if (v.id == com.dorvania.yicamera.R.id.rlDisarmAlert) {
                    StatisticHelper.onEvent(context, "home_advanced_alarm_disarm_click", HashMap<String, String>())
                }
            }
            com.yitechnology.kamihome.R.id.rlAlertTitle, com.dorvania.yicamera.R.id.rlSeeDetails -> {
                if (DeviceManager.instance.isAlertEnabled) {
                    (activity as MainActivity?)?.selectTab(com.dorvania.yicamera.R.id.rbAlertTab)
                } else {
                    StatisticHelper.onEvent(context, "home_advanced_alarm", HashMap<String, String>())
                    showAdvancedAlarm()
                }
            }
            com.dorvania.yicamera.R.id.ivCloseCloud -> {
                val cloudReminder: RelativeLayout = requireView().findViewById(com.dorvania.yicamera.R.id.cloud_reminder)
                cloudReminder.visibility = View.GONE
                // The flag lives in the companion object, so the dismissal outlasts this fragment
                // instance until the process ends.
                cloudReminderDismissed = true
            }
            com.yitechnology.kamihome.R.id.rlCameraHeader -> {
                // The header's current text picks the action: the system camera label opens the
                // camera header, and anything else opens the scene view.
                if (tvCameraHead.text == getString(com.dorvania.yicamera.R.string.system_camera)) {
                    onCameraHeaderClick()
                } else {
                    onSceneClick()
                }
            }
            com.yitechnology.kamihome.R.id.rlKitHeader -> {
                refreshList()
            }

            com.dorvania.yicamera.R.id.rlArmStay -> {
                //入家模式
                AntsLog.D("rlArmStay")
                deviceCount = SceneDialogFragment2.getHomeMode()
                loadDevices()
            }
            com.dorvania.yicamera.R.id.rlArmAway -> {
                AntsLog.D("rlArmAway")
                deviceCount = SceneDialogFragment2.getSleepMode()
                loadDevices()
            }

            com.yitechnology.kamihome.R.id.rlDisarmCove -> {
                val intentCove = Intent(activity, CoveDisarmingActivity::class.java)
                intentCove.putExtra("DEVICE_STATE_SCENE", 1)
                intentCove.putExtra("SCENE_ARM_CANCEL", false)
                startActivity(intentCove)
            }

            com.dorvania.yicamera.R.id.ivMutiPlayer -> {
                val intent = Intent(context, MutiPlayerActivity::class.java)
                val bundle = Bundle()
                bundle.putBoolean(MultiPlayerFragment2.TAG, false)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            com.dorvania.yicamera.R.id.tv_subscription_expire -> {
                CloudRepository.getSharedInstance().openPlanPage()
            }

            com.dorvania.yicamera.R.id.tv_subscription_expire_arrow -> {
                CloudRepository.getSharedInstance().openPlanPage()
            }

            com.yitechnology.kamihome.R.id.rlViewAlerts -> {
                (activity as MainActivity?)?.selectTab(com.dorvania.yicamera.R.id.rbAlertTab)
            }

            com.yitechnology.kamihome.R.id.rlCoveStatus -> {

                val alertStatusText: TextView = requireView().findViewById(com.dorvania.yicamera.R.id.tvCoveStatus)
                // The Cove state is taken from the displayed text, so it has to match the string
                // resource exactly.
                if (alertStatusText.text.toString().equals(getString(com.dorvania.yicamera.R.string.cove_yihome_home_page_cove_disarmed))) {

                    // the selection state is read, but the same drawable is used either way
                    val rlDisarmed: RelativeLayout = requireView().findViewById(com.dorvania.yicamera.R.id.rlDisarmed)
                    rlDisarmed.isSelected
                    requireView().findViewById<TextView>(com.dorvania.yicamera.R.id.tvArmStay).setCompoundDrawablesWithIntrinsicBounds(com.dorvania.yicamera.R.drawable.cove_stay, 0, 0, 0)

                    val rlDisarmedAgain: RelativeLayout = requireView().findViewById(com.dorvania.yicamera.R.id.rlDisarmed)
                    rlDisarmedAgain.isSelected
                    requireView().findViewById<TextView>(com.dorvania.yicamera.R.id.tvArmAway).setCompoundDrawablesWithIntrinsicBounds(com.dorvania.yicamera.R.drawable.cove_away, 0, 0, 0)

                    val relCoveStatus: RelativeLayout? = view?.findViewById(com.dorvania.yicamera.R.id.rlCoveStatus)
                    if (relCoveStatus != null) {
                        relCoveStatus.visibility = View.GONE
                    }

                    val llCoveArmed: LinearLayout? = view?.findViewById(com.dorvania.yicamera.R.id.llCoveArmed)
                    if (llCoveArmed != null) {
                        llCoveArmed.visibility = View.VISIBLE
                    }


                } else {
                    val alertModeText: TextView? = view?.findViewById(com.dorvania.yicamera.R.id.tvCoveStatus)
                    // This throws if the view or its status text is gone.
                    if (alertModeText?.text!!.equals(getString(com.dorvania.yicamera.R.string.cove_yihome_home_page_cove_armed_stay))) {
                        // 居家模式
                        deviceCount = SceneDialogFragment2.getHomeMode()
                    } else {
                        // Any status text other than armed-stay is treated as sleep mode.
                        deviceCount = SceneDialogFragment2.getSleepMode()
                    }

                    val intent = Intent(activity, CoveDisarmingActivity::class.java)
                    intent.putExtra("DEVICE_STATE_SCENE", deviceCount)
                    intent.putExtra("SCENE_ARM_CANCEL", false)
                    startActivity(intent)
                }
            }
        }
    }

    private var playIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        armedDrawable = resources.getDrawable(com.dorvania.yicamera.R.drawable.ic_arrow_fold)
        arrowExpandDrawable = resources.getDrawable(com.dorvania.yicamera.R.drawable.ic_arrow_expand)
        // The adapter is set up here, before any view exists, so onResume can fill and notify it.
        initAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(com.dorvania.yicamera.R.layout.fragment_device_list, container, false)


    override fun onDestroy() {
        super.onDestroy()
        // Dropping every pending message also cancels the refreshTask queued by startLoading, so
        // it cannot run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null)
        view?.findViewById<TextView>(com.dorvania.yicamera.R.id.tvAlertTitle)?.clearAnimation()
        view?.findViewById<TextView>(com.dorvania.yicamera.R.id.tvWelcome)?.clearAnimation()
        // The receiver is unregistered only while playIntent is set; clearing it afterwards stops
        // a second unregister.
        if (playIntent != null) {
            activity?.unregisterReceiver(connectivityReceiver)
            playIntent = null
        }
        // release runs here, while onStop only stops playback, so the player can be restarted
        // until the fragment is destroyed.
        videoView?.release(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        refreshVisibleState()
    }

    override fun onItemClick(view: View?, position: Int) {
        // The item's view type chooses the action; view types not listed here do nothing.
        when (adapter.getItemViewType(position)) {

            3 -> {
                // The catch covers devices that have no activity able to open an mp4 URL for
                // ACTION_VIEW.
                try {
                    val videoIntent = Intent(Intent.ACTION_VIEW)
                    val content_url = Uri.parse("https://cdn.example/app/new_guide.mp4")
                    videoIntent.setDataAndType(content_url, "video/mp4")
                    startActivity(videoIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            7 -> {
                CloudRepository.getSharedInstance().openPurchasePage()
            }

            5 -> {
                onCameraItemClick(position)
            }
            0 -> {
                onCameraHeaderClick()
            }
            2 -> {
                onCameraFooterClick()
            }
            1 -> {
                onSceneClick()
            }
            4 -> {
                onAlertItemClick(position)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only a video that is playing is paused and has its position recorded.
        videoView?.takeIf { it.isPlaying }?.let {
            it.pause()
            // pendingCount only grows: pausing at 5000 and later at 3000 leaves it at 5000.
            if (it.currentPosition >= pendingCount) {
                pendingCount = it.currentPosition
            }
        }
    }

    private var pendingCount = 0//在onPause情况下记录暂停的时间戳

    override fun onResume() {
        super.onResume()

        // Both lists are cleared and refilled on every resume, so devices added or removed
        // elsewhere show up without duplicates.
        allDevices.clear()
        kitList.clear()
        DeviceManager.instance.let {
            allDevices.addAll(it.mainDevices)
            kitList.addAll(it.subDevices
                    .filter {
                        // In the default region every sub device is kept. Elsewhere, limited
                        // models and limited kit models are dropped.
                        RegionFlags.isDefault || (!it.isLimitedModel() && !it.isLimitedKitModel())
                    })
        }
        adapter.notifyDataSetChanged()
        updateNetworkStatus()
    }

    override fun onStop() {
        super.onStop()
        // Playback stops whenever the fragment is no longer visible, but the player is kept until
        // onDestroy.
        videoView?.stopPlayback()
    }

    companion object {
        private var cloudReminderDismissed = false
    }

}
