/*
 * Drives the home screen's device list: a collapsing app bar carrying the scene and alarm
 * controls, the alert header and the reminder strips, above a two-column RecyclerView grid of
 * banner, camera, kit and tutorial rows. startLoading asks DeviceListViewModel for devices, alerts
 * and E911 info and arms a 20-second watchdog. The answers come back through the subjects
 * observeViewModel subscribes to, and refreshView then refills deviceList and kitList from
 * DeviceManager and redraws. DeviceListAdapter, SpacingDecoration, the scroll listener and
 * updateKitHeaderVisibility all derive row positions from the same shared fields (deviceList,
 * kitList, bannerItems, bannerItem, bannerVisible, isExpanded), so a change to one layout rule
 * must be mirrored in the others. onViewCreated wires every view before it calls observeViewModel
 * and starts the first refresh, while the connectivity receiver lives from onCreate to onDestroy.
 */
package com.dorvania.yicamera.fragment

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.BounceInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.SceneSettingActivity
import com.dorvania.yicamera.activity.camera.PlayerActivity
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity
import com.dorvania.yicamera.activity.cove.CoveByPassCountActivity
import com.dorvania.yicamera.activity.cove.CoveDisarmingActivity
import com.dorvania.yicamera.activity.n10.GatewayDetailsActivity
import com.dorvania.yicamera.activity.n10.GatewaySettingActivity
import com.dorvania.yicamera.base.AlertHelper
import com.dorvania.yicamera.base.AppActivityManager
import com.dorvania.yicamera.base.PushHelper
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.SceneInfo
import com.dorvania.yicamera.bean.VersionInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.bean.gson.AdsInfo
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.config.AdPathHelper
import com.dorvania.yicamera.config.RegionConfig
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.BannerDeviceDao
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.devicelist.DeviceListViewModel
import com.dorvania.yicamera.kami_h5.KamiH5Activity
import com.dorvania.yicamera.room.AppDataBase
import com.dorvania.yicamera.setup.CameraModelConfig
import com.dorvania.yicamera.util.DateUtil
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.util.MarketUtil
import com.dorvania.yicamera.util.TimeUtil
import com.dorvania.yicamera.view.AnniversaryDialog
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyServiceManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.base.EventBus
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.BabyServiceEvent
import com.syvolin.base.event.DetectWarnEvent
import com.syvolin.base.event.DevicePicEvent
import com.syvolin.base.event.RefreshEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.event.SceneEvent
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.model.AddressSuggestion
import com.syvolin.cloud.e911.model.SelectionState
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.bean.FreeCloudInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.newCloud.image.BannerManager
import com.syvolin.cloud.widget.MarqueeTextView
import com.syvolin.log.AntsLog
import com.syvolin.yiplayer.ui.MultiPlayerFragment2
import com.syvolin.yiplayer.ui.MutiPlayerActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.autoDispose
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_device_list.*
import org.json.JSONObject
import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Acts as the pull-to-refresh listener (onHeaderRefresh), as the adapter's item click listener
 * through BaseRecyclerAdapter.ConnectionListener (onItemClick) and as the click listener for every
 * header and card view registered in onViewCreated. Every tap therefore ends in onClick,
 * dispatched by view id, or in onItemClick, dispatched by row type.
 */
class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    /**
     * Reacts only to the connectivity-change action. Each such broadcast re-evaluates the offline
     * banner and sends a new app-version request through checkAppUpdate. It is registered in
     * onCreate, before the view exists, and unregistered in onDestroy, and it reaches the
     * fragment's views through contentView and requireView.
     */
    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                updateNetworkStatus()
                checkAppUpdate()
            }
        }
    }

    private val logTag = "DeviceListFragment"

    private var contentView: View? = null

    /**
     * Camera rows shown by DeviceListAdapter. refreshView and onResume refill it from
     * DeviceManager.mainDevices, and toggleCameraList empties it while the camera section is
     * folded. Its size feeds the position arithmetic in getItemViewType, getItemData,
     * SpacingDecoration and the scroll listener.
     */
    private val deviceList = ArrayList<DeviceInfo>()
    /**
     * Kit rows (sub-devices). Sensor and hub kits are kept only when RegionFlags.defaultEnabled is
     * set, and toggleKitList empties the list while isExpanded is true.
     */
    private val kitList = ArrayList<DeviceInfo>()
    /**
     * Banner entries built by BannerDeviceDao. When this list is non-empty and bannerItem is null,
     * row 0 becomes the banner card (type 6) and every later row shifts down by one.
     */
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private val adapter = DeviceListAdapter()
    /**
     * Collapsible height in pixels, used to turn the app bar's vertical offset into the 0 to 1
     * appBarOffset. The first global layout replaces the 180dp start value, or sets it to 0
     * without the region flag.
     */
    private var bannerHeight = DisplayUtil.dpToPx(180f)
    private var lastTranslateX = 0f
    /**
     * Compared with appBarOffset in the offset listener. This class only reads it, so it stays 1f,
     * and the icon, color and title updates are skipped only while appBarOffset is exactly 1.
     */
    private var alertStartOffset = 1f
    /**
     * Last scale given to the welcome and alert titles. applyTitleAnimation starts each scale
     * animation from this value, which keeps the fillAfter animations continuous from one offset
     * change to the next.
     */
    private var scaleY = 1f
    /**
     * Fraction of the header still expanded, clamped to 0..1 by the offset listener; 1 means fully
     * expanded. It drives the icon alpha, the welcome text color, the title animation and
     * updateStatusBarStyle.
     */
    private var appBarOffset = 1f
    /**
     * Scene id read by updateHeader, the sticky header rules and the bypass popup. onViewCreated
     * reloads it from the DEVICE_STATE_SCENE preference, and SceneEvent and setCurrentScene
     * overwrite it.
     */
    private var currentScene = SceneDialogFragment2.getDisarmMode()
    /**
     * Scene picked by the arm stay or arm away button. openBypassFlow passes it to
     * CoveByPassCountActivity when it skips the popup.
     */
    private var selectedScene = SceneDialogFragment2.getDisarmMode()
    /**
     * Mode chosen by the latest arm, disarm, stay or away click. onActivityResult reads it again
     * for request codes 2028 and 2030, so it must be set before the activity that returns those
     * codes starts.
     */
    private var requestedMode = 0

    /**
     * The four header views below are looked up in onViewCreated and dereferenced with !! in
     * refreshView and the scroll listener, so those paths must not run before onViewCreated.
     */
    private var kitHeadText: TextView? = null
    private var tvKitCount: TextView? = null
    private var cameraHeadView: TextView? = null
    private var tvCameraCount: TextView? = null

    /**
     * Details of the last detected warning. DetectWarnEvent and warnModeSubject fill it,
     * onHeaderRefresh clears it, and showWarningDialog passes it, possibly null, to
     * DeviceWarningFragment.
     */
    private var warnMode: WarnMode? = null
    private var hasAlert = false
    /**
     * Built once by showBypassPopup and reused afterwards, together with the sensor list it was
     * built with.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Player of the video ad row (type 8), captured when that row binds. toggleVideoPlayback,
     * onPause, onStop and onDestroy act on whichever player was bound last.
     */
    private var videoView: IjkVideoView? = null
    /**
     * Set to true when the video ad fails or finishes, after which the bound row shows the cover
     * and controls instead of the player. Nothing in this class sets it back to false.
     */
    private var bannerLocked = false

    private var bannerDetailInfo: BannerDetailInfo? = null
    /**
     * When non-null, row 0 becomes the video ad (type 8) and bannerClickListener opens its url. It
     * also adds the one-row banner offset to every position formula.
     */
    private var bannerItem: BannerView.BannerItem? = null
    private var bannerView: BannerView? = null
    /**
     * Sticky intent returned when the receiver was registered. It is kept only until onDestroy.
     */
    private var launchIntent: Intent? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    /**
     * While true the camera section is folded: deviceList is emptied, getItemCount adds no camera
     * rows and the header arrow shows the fold drawable. toggleCameraList flips it.
     */
    private var bannerVisible = false
    /**
     * While true the kit section is folded: kitList is emptied and getItemCount adds no kit rows.
     * toggleKitList flips it.
     */
    private var isExpanded = false
    private var arrowFoldDrawable: Drawable? = null
    private var arrowExpandDrawable: Drawable? = null
    private var alarmLayoutHeight: Int = 0
    /**
     * Height of the sticky camera header. It is measured on every scroll and used to push that
     * header up when the kit header row reaches it.
     */
    private var headerHeight: Int = 0
    /**
     * The grid set on rvDeviceList in onViewCreated. updateKitHeaderVisibility and the scroll
     * listener dereference it with !!.
     */
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Layout params of the sticky kit header. They are re-read on each app-bar offset change, and
     * on the first global layout, before the bottom margin is written.
     */
    private lateinit var layoutParams: RelativeLayout.LayoutParams

    // Opens the video of the current banner item in an external player
    private var bannerClickListener = View.OnClickListener {
        // Any exception, including a null bannerItem or the lack of an activity able to play the
        // stream, is caught and printed, so the click then does nothing.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(bannerItem!!.url), "video/mp4")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance and
     * its subjects. The lazy block uses activity!!, so the first access must happen while the
     * fragment is attached; here that first access is observeViewModel in onViewCreated.
     */
    private val deviceListViewModel by lazy {
        ViewModelProviders.of(activity!!).get(DeviceListViewModel::class.java)
    }

    /**
     * Sensor names shown in the bypass popup. They are copied from DeviceManager.sensorNamesList
     * only when the popup is first built.
     */
    private val bypassDeviceIds: MutableList<String> = ArrayList()
    /**
     * Minimal adapter for the bypass popup. It shows one item_sensor row per entry in
     * bypassDeviceIds, with the entry as the row's text.
     */
    private val bypassAdapter = object : BaseRecyclerAdapter(R.layout.item_sensor) {
        override fun getItemCount() = bypassDeviceIds.size

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            holder?.getTextView(R.id.tvSensor)?.text = bypassDeviceIds[position]
        }
    }

    /**
     * A single instance is reused; showWarningDialog replaces its arguments and listener before
     * each show.
     */
    private var deviceWarningFragment = DeviceWarningFragment()

    /**
     * Watchdog posted 20 seconds after startLoading, and removed by the completion and error
     * handlers. If neither arrives in time, it ends the pull-to-refresh spinner and rebuilds the
     * rows from whatever DeviceManager holds. onDestroy removes it together with all other handler
     * callbacks.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            recyclerRefresh.onRefreshComplete()
            refreshView()
        }
    }

    // Reloads the device list, then re-applies the current scene whether or not the request succeeded
    private fun refreshDevicesAndScene() {
        showLoading()
        // Both outcomes call setCurrentScene with the scene already stored, which only redraws the
        // armed and disarmed buttons. The JSON result itself is not read.
        DeviceManager.getInstance().fetchDeviceJson()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    dismissLoading()
                    setCurrentScene(currentScene)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    setCurrentScene(currentScene)
                }
            })
    }

    /**
     * Subscribes to every DeviceListViewModel subject, each tied to scopeProvider through
     * AutoDispose so that it ends with that scope. Calling this more than once in the same scope
     * would add duplicate handlers. onViewCreated calls it once, before the first refresh, so the
     * first answers are observed.
     */
    private fun observeViewModel() {
        // Handles a successful device load. It hides the loading dialog, rebuilds the rows, stops
        // the pull spinner and cancels the watchdog before telling the host. The cast to
        // MainActivity throws if the host is any other activity.
        deviceListViewModel.completionSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            dismissLoading()
            refreshView()
            recyclerRefresh.onRefreshComplete()
            handler.removeCallbacks(refreshTask)
            (activity as MainActivity).onDevicesLoaded()
            // Baby service status is refreshed after every completed device load. Success posts
            // BabyServiceEvent.create(false) whatever the status is, on the main thread, where
            // the kit header it shows or hides is drawn; errors are only printed.
            BabyInfoManager.instance(UserManager.getInstance().user.userId).updateBabyServiceStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ status: BabyServiceStatus ->
                    Log.d(logTag, " babyservice status is " + status.toString())
                    EventBus.getInstance().post(BabyServiceEvent.create(false))
                }, { it.printStackTrace() })
            updateNetworkStatus()
        }

        // Alert lists from the view model go to handlePushAlerts, which caches non-empty lists and
        // refreshes the camera tab badge.
        deviceListViewModel.alertsSubject.`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<List<AlertInfo>>() {
                override fun onNext(t: List<AlertInfo>) {
                    handlePushAlerts(t)
                }
            })

        // Ignored when alerts are disabled for the region. Otherwise the latest warning replaces
        // warnMode, which showWarningDialog and updateHeader read.
        deviceListViewModel.warnModeSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { mode ->
            if (!RegionFlags.alertEnabled) {
                return@subscribe
            }
            warnMode = mode
            val device: DeviceInfo? = DeviceManager.getInstance().getDeviceByUid(mode.uid)
            // The device name is shown only while DeviceManager is recovering and the uid matches
            // a known device. Otherwise it is hidden and cleared so an old name doesn't linger.
            if (device != null && DeviceManager.getInstance().isRecovering) {
                tvAlertDeviceName.visibility = View.VISIBLE
                tvAlertDeviceName.text = device.nickName
            } else {
                tvAlertDeviceName.visibility = View.GONE
                tvAlertDeviceName.text = ""
            }
        }

        // New E911 info only changes which reminder strip is visible.
        deviceListViewModel.e911InfoSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            updateReminderVisibility()
        }
        // A change notice hands control to E911Manager with the host activity. The cast and !!
        // throw if the fragment is detached.
        deviceListViewModel.e911ChangeSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            E911Manager.instance.handleE911Click((activity as BaseActivity?)!!, null, null, 0)
        }

        // On a load failure the same cleanup as on success runs, minus the rebuild, so the list
        // keeps its previous rows.
        deviceListViewModel.errorSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            dismissLoading()
            recyclerRefresh.onRefreshComplete()
            handler.removeCallbacks(refreshTask)
        }

        // Routes the view model's generic events by runtime type. Types not listed here, and
        // AdsInfo, change nothing.
        deviceListViewModel.eventSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { event ->
            when (event) {
                is DevicePicEvent -> {
                    AntsLog.d(logTag, "rxbus call DevicePicEvent")
                    // A new cover picture needs only a redraw; bound camera rows reload their
                    // cover files when they bind again.
                    adapter.notifyDataSetChanged()
                }
                is BabyServiceEvent -> {
                    // A true status shows the sticky kit header outright. Otherwise its visibility
                    // follows the scroll position through updateKitHeaderVisibility.
                    setKitHeaderVisible(event.status)
                }
                is AddressSuggestion, is SelectionState -> {
                    // Address suggestions and selection changes reload E911 info without forcing
                    // it, which ends in updateReminderVisibility.
                    deviceListViewModel.loadE911Info(false)
                }
                is RefreshEvent2 -> {
                    // RefreshEvent2 triggers a full network reload through startLoading.
                    // RefreshEvent, below, only rebuilds from cached DeviceManager data.
                    startLoading()
                }
                is RefreshEvent -> {
                    refreshView()
                }
                is DetectWarnEvent -> {
                    if (!RegionFlags.alertEnabled) {
                        return@subscribe
                    }
                    // Starts a full reload and records a WarnMode built from the event, with
                    // subType narrowed to Int.
                    startLoading()
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.deviceUid}")
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.subType.toInt()}")
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.time}")
                    warnMode = WarnMode(event.deviceUid, event.subType.toInt(), event.time)
                    val device: DeviceInfo? = DeviceManager.getInstance().getDeviceByUid(event.deviceUid)
                    // Unlike the warnModeSubject path, a matching device shows its name here
                    // whether or not DeviceManager is recovering.
                    if (device != null) {
                        tvAlertDeviceName.visibility = View.VISIBLE
                        tvAlertDeviceName.text = device.nickName
                    } else {
                        tvAlertDeviceName.visibility = View.GONE
                        tvAlertDeviceName.text = ""
                    }
                    // An unprocessed event also asks the view model for that device's warn mode.
                    // The answer arrives on warnModeSubject and may replace warnMode again, this
                    // time with the recovering check applied.
                    if (!event.isProcessed) {
                        deviceListViewModel.loadWarnMode(event.deviceUid)
                    }
                }
                is SceneEvent -> {
                    // The cast throws ClassCastException if the event carries anything other than
                    // a SceneInfo. Scene 1 selects the armed button and 0 the disarmed one; any
                    // other id leaves both unselected. The id is also persisted so that
                    // onViewCreated can restore it.
                    val scene = (event.info as SceneInfo).sceneId
                    currentScene = scene
                    rlArmed.isSelected = scene == 1
                    tvArmed.setCompoundDrawablesWithIntrinsicBounds(if (rlArmed.isSelected)
                        R.drawable.icon_scene_away_nor else R.drawable.icon_scene_away_pre, 0, 0, 0)
                    rlDisarmed.isSelected = scene == 0
                    tvDisarmed.setCompoundDrawablesWithIntrinsicBounds(if (rlDisarmed.isSelected)
                        R.drawable.icon_scene_home_nor else R.drawable.icon_scene_home_pre, 0, 0, 0)
                    PreferenceHelper.getInstance().putInt("DEVICE_STATE_SCENE", scene)
                }
                is AdsInfo -> {
                }
            }
        }
    }


    /**
     * Highest playback position reached when the ad video was paused. It is used to seek before
     * playback restarts.
     */
    private var resumePosition = 0
    /**
     * Set when the update dialog is first shown. Nothing in this class clears it, so one fragment
     * instance offers the update at most once.
     */
    private var isReleaseDialogShowing = false
    private var lastVerticalOffset = 0


    /**
     * Opens the tapped camera. getItemData resolves the position to a DeviceInfo; the cast fails
     * for non-device rows and is caught. An online camera opens PlayerActivity without asking for
     * the PIN. An offline camera shows a dialog: its left button opens the owner or shared
     * settings screen (chosen by shareType 0) with the fromOfflineDialog flag, and its right
     * button restarts pull-to-refresh.
     */
    private fun onDeviceItemClick(position: Int) {
        try {
            val deviceInfo = adapter.getItemData(position) as DeviceInfo
            if (deviceInfo.isOnlineWithParent()) {
                val intent = Intent(activity, PlayerActivity::class.java)
                intent.putExtra("is_need_pin_code", false)
                StatisticHelper.trackDeviceCardState(activity, StatisticHelper.DeviceCardState.ONLINE)
                intent.putExtra("uid", deviceInfo.uid)
                startActivity(intent)
            } else {
                StatisticHelper.trackDeviceCardState(activity, StatisticHelper.DeviceCardState.OFFLINE)
                helper.showDialogResWithOptions(R.string.camera_hint_noConnection, R.string.cameraSetting_delete, R.string.system_refresh, true, object : DialogButtonListener {
                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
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
                        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).startRefresh()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Toggles playback, keeping the furthest position reached for resuming.
    private fun toggleVideoPlayback() {
        if (videoView != null) {
            if (videoView!!.isPlaying) {
                videoView!!.pause()
                // Example: pausing at 5000 with resumePosition 3000 stores 5000. A later pause at
                // 2000 leaves 5000, so the next start seeks back to 5000.
                if (videoView!!.currentPosition >= resumePosition) {
                    resumePosition = videoView!!.currentPosition
                }
            } else {
                videoView!!.seekTo(resumePosition)
                videoView!!.start()
            }
        }
    }

    /**
     * Acts only while a network is available. An isSuccess of true shows the network banner with
     * the connect-failed text and hides the E911 reminder and both cloud reminders. False hides
     * the banner and lets updateReminderVisibility pick a reminder. With no network, nothing
     * changes.
     */
    private fun updateNetworkLayout(isSuccess: Boolean) {
        if (helper.isNetworkAvailable) {
            if (isSuccess) {
                contentView!!.visibility = View.VISIBLE
                val tvNetMsg = contentView!!.findViewById<View>(R.id.net_text) as MarqueeTextView
                tvNetMsg.text = getString(R.string.network_connectNetworkFailed)
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
            } else {
                contentView!!.visibility = View.GONE
                updateReminderVisibility()
            }
        }
    }

    /**
     * Gateways open GatewayDetailsActivity by uid. Every other device opens the device-detail page
     * of KamiH5Activity, which receives the whole DeviceInfo. Cast failures, such as those on a
     * detached fragment, are caught and printed.
     */
    private fun openDeviceDetail(position: Int) {
        try {
            val item = adapter.getItemData(position) as DeviceInfo
            if (item.isGateway()) {
                val intent = Intent(activity, GatewayDetailsActivity::class.java)
                intent.putExtra("uid", item.uid)
                startActivity(intent)
            } else {
                val kamiH5Helper = KamiH5Activity.Companion
                val activity = activity as Activity
                kamiH5Helper.launch(
                    activity,
                    item,
                    kamiH5Helper.pageDeviceDetail
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Folding empties deviceList instead of filtering rows, so getItemCount and getItemViewType
     * drop the camera rows through bannerVisible; unfolding copies mainDevices back in. Afterwards
     * the sticky kit header is re-checked and the arrow on the sticky camera header is updated.
     */
    private fun toggleCameraList() {
        if (bannerVisible) {
            bannerVisible = false
            deviceList.clear()
            deviceList.addAll(DeviceManager.getInstance().getMainDevices())
            adapter.notifyDataSetChanged()
        } else {
            bannerVisible = true
            deviceList.clear()
            adapter.notifyDataSetChanged()
        }
        updateKitHeaderVisibility()
        val tvName = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<TextView>(R.id.tvName)
        val drawable = if (bannerVisible) arrowFoldDrawable else arrowExpandDrawable
        tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Unfolding refills kitList with the region-filtered sub-devices, scrolls to the last row and
     * collapses the app bar so the kits come into view. Folding only empties the list. The arrow
     * on the sticky kit header follows the new state.
     */
    private fun toggleKitList() {
        if (isExpanded) {
            isExpanded = false
            kitList.clear()

            // Unless the region flag is set, sensor and hub kits are left out of the list.
            val kitDevices = DeviceManager.getInstance().getSubDevices().filter {
                !(!RegionFlags.defaultEnabled && (it.isSensorKit() || it.isHubKit()))
            }

            kitList.addAll(kitDevices)
            adapter.notifyDataSetChanged()

            requireView().findViewById<RecyclerView>(R.id.rvDeviceList).scrollToPosition(adapter.itemCount)
            requireView().findViewById<AppBarLayout>(R.id.appBar).setExpanded(false, true)
        } else {
            isExpanded = true
            kitList.clear()
            adapter.notifyDataSetChanged()
        }
        val tvName = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<TextView>(R.id.tvName)
        val drawable = if (isExpanded) arrowFoldDrawable else arrowExpandDrawable
        tvName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Hands the current warnMode to the reused DeviceWarningFragment. Disarm runs the same
     * eligibility check and alarm-device fetch as the disarm button, and closing with alertClose
     * true starts a full reload. An exception from show is printed, and the dialog then does not
     * appear.
     */
    private fun showWarningDialog() {
        val arguments = Bundle()
        arguments.putSerializable(DeviceWarningFragment.WARN_MODE_KEY, warnMode)
        deviceWarningFragment.setArguments(arguments)
        deviceWarningFragment.setDeviceWarningListener(object : DeviceWarningFragment.DeviceWarningListener {
            override fun onDisarm() {
                requestAlarmDeviceData(SceneDialogFragment2.getDisarmMode())
            }

            override fun onClose(alertClose: Boolean) {
                if (alertClose) {
                    startLoading()
                }
            }
        })
        try {
            deviceWarningFragment.show(childFragmentManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Chooses between the quick SceneDialogFragment2 and the full SceneSettingActivity. It first
     * checks every user-owned device (shareType 0) whose category is not 2. With no qualifying
     * device, a toast gives the reason and nothing opens.
     */
    private fun openSceneDialog(mode: Int, isFirstLogin: Boolean) {
        val deviceList = DeviceManager.getInstance().getDeviceListCopy()
        var result: Any?
        var hasOwnDevice = false
        var hasSceneDevice = false
        for (deviceInfo in deviceList) {
            result = deviceInfo
            if (result.deviceCategory != 2) {
                if (result.shareType == 0) {
                    // && binds tighter than ||, so the test reads (isSupportScene &&
                    // savedSelected) || isFirstLogin || none mode. On first login, or in the none
                    // mode, every owned device counts; for example, one owned camera without scene
                    // support still passes.
                    if (result.isSupportScene && result.savedSelected || isFirstLogin || mode == SceneDialogFragment2.getNoneMode()) {
                        hasOwnDevice = true
                        hasSceneDevice = true
                    } else {
                        hasOwnDevice = true
                    }
                }
            }
        }
        // hasOwnDevice means some device of a type other than 2 has shareType 0, and hasSceneDevice means one of
        // those also passed the scene check. If such devices exist but all fail the check, the
        // zero-device toast is shown. If there are none, the alarm-mode hint is shown.
        if (hasOwnDevice && !hasSceneDevice) {
            helper.showShortToastRes(R.string.system_mode_zero_device_toast)
            return
        } else if (!hasSceneDevice) {
            helper.showShortToastRes(R.string.others_alarmMode_hint)
            return
        }
        // The dialog path: dismissing the dialog rebuilds from cached data, and a successful
        // switch starts a full reload.
        if (mode != SceneDialogFragment2.getNoneMode() && !isFirstLogin) {
            result = SceneDialogFragment2()
            result.setSceneStateListener(object : SceneDialogFragment2.SceneStateListener {
                override fun onDismissed() {
                    refreshView()
                }

                override fun onSwitchSucceeded() {
                    startLoading()
                }
            })
            val arguments = Bundle()
            arguments.putInt("extra", mode)
            result.setArguments(arguments)
            try {
                result.show(childFragmentManager)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return
        }
        // First login and the none mode open scene settings for result 2028. onActivityResult then
        // re-checks the devices and opens the dialog for requestedMode.
        val intent = Intent(getContext(), SceneSettingActivity::class.java)
        intent.putExtra("FIRST_LOGIN_FLAG", isFirstLogin)
        intent.putExtra("extra", 2028)
        startActivityForResult(intent, 2028)
    }

    /**
     * Opens StayAwayDialogFragment for the home or sleep mode after checking that some owned
     * device whose category is not 2 supports that mode. Closing the dialog starts a full reload;
     * an exception from show is printed.
     */
    private fun openStayAwayDialog(mode: Int) {
        val deviceList = DeviceManager.getInstance().getDeviceListCopy()
        var result: Any?
        var hasModeDevice = false
        for (deviceInfo in deviceList) {
            result = deviceInfo
            if (result.deviceCategory != 2) {
                if (result.shareType == 0) {
                    // A device counts only for homeMode with supportsHomeMode or for sleepMode
                    // with supportsSleepMode. Any other mode never sets hasModeDevice, so the hint toast is
                    // always shown.
                    if (mode != SceneDialogFragment2.getHomeMode() || !result.supportHomeMode) {
                        if (mode == SceneDialogFragment2.getSleepMode() && result.supportSleepMode) {
                            hasModeDevice = true
                        }
                    } else {
                        hasModeDevice = true
                    }
                }
            }
        }
        if (!hasModeDevice) {
            helper.showShortToastRes(R.string.others_alarmMode_hint)
            return
        }
        result = StayAwayDialogFragment()
        result.setArmStateListener(object : StayAwayDialogFragment.ArmStateListener {
            override fun onClosed() {
                startLoading()
            }

            override fun onDismissed() {}
        })
        val arguments = Bundle()
        arguments.putInt("extra", mode)
        result.setArguments(arguments)
        try {
            result.show(childFragmentManager)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Does nothing once the fragment is detached. Non-empty alert lists are cached through
     * PushHelper. A device id left by a push message is handled once, if PushHelper still treats
     * it as pending, and is then reset. The adapter is redrawn only if one of these happened, but
     * the camera tab badge is updated every time.
     */
    private fun handlePushAlerts(alerts: List<AlertInfo>?) {
        if (activity == null) {
            return
        }
        var refresh = false
        if (alerts != null && !alerts.isEmpty()) {
            refresh = true
            PushHelper.cacheAlerts(alerts)
        }
        val did = PushHelper.pendingDid
        AntsLog.D(" did from push message : $did")
        if (!TextUtils.isEmpty(did)) {
            if (PushHelper.isPendingDid(did)) {
                PushHelper.handlePendingDid(did)
                PushHelper.pendingDid = ""
                refresh = true
            }
        }
        if (refresh) {
            adapter.notifyDataSetChanged()
        }
        (activity as MainActivity?)?.updateCameraTabDot()
    }

    /**
     * Called from onCreate, so the receiver outlives onDestroyView and can fire while no view
     * exists.
     */
    private fun registerNetworkChangeReceiver() {
        networkReceiver = NetworkChangeReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        intentFilter.priority = 1000
        // registerReceiver returns the last matching sticky broadcast or null, and that is what
        // launchIntent keeps. activity!! throws if the fragment is detached.
        launchIntent = activity!!.registerReceiver(networkReceiver, intentFilter)
    }
    /**
     * Resets the list to its top and expands the app bar, then picks the header. While
     * DeviceManager is recovering and the scene is the arm mode, the red alert header replaces the
     * welcome header. Otherwise the welcome header returns and a set scene-setting tip flag is
     * cleared. This runs from onViewCreated, from the first global layout, and from refreshView
     * when the region flag is set.
     */
    private fun updateHeader() {

        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).scrollToPosition(0)
        requireView().findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)

        val deviceManager = DeviceManager.getInstance()

        if (deviceManager.isRecovering && currentScene == SceneDialogFragment2.getArmMode()) {
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                ?.setBackgroundColor(Color.RED)
            requireView().findViewById<RelativeLayout>(R.id.layout_alert_head)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.layout_main_head)
                .setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle)
                .setVisibility(View.GONE)
            requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).requestLayout()
            // clearAnimation and alpha 1 drop any fillAfter transform left by applyTitleAnimation,
            // so the title is drawn untransformed at its layout position.
            requireView().findViewById<TextView>(R.id.tvAlertTitle).clearAnimation()
            requireView().findViewById<TextView>(R.id.tvAlertTitle).alpha = 1F
            requireView().findViewById<TextView>(R.id.tvAlertTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAlertTitle).requestLayout()
            // This is the margin applyTitleAnimation gives the title when the bar is fully
            // expanded: layout_margin_62dp plus layout_margin_90dp times (1 − 1).
            val rlAlertTitleTopOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_62dp)

            val layoutParams: FrameLayout.LayoutParams =
                requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams as FrameLayout.LayoutParams
            layoutParams.topMargin = rlAlertTitleTopOffset
            requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams =
                layoutParams


            AntsLog.d(
                "updateHeader",
                "------- tvAlertTitle.alpha = " + requireView().findViewById<TextView>(R.id.tvAlertTitle).alpha
            )
            AntsLog.d(
                "updateHeader",
                "------- tvAlertTitle.visibility = " + requireView().findViewById<TextView>(R.id.tvAlertTitle).visibility
            )
            AntsLog.d(
                "updateHeader",
                "------- tvAlertTitle.text = " + requireView().findViewById<TextView>(R.id.tvAlertTitle).text
            )
            AntsLog.d(
                "updateHeader",
                "------- rlAlertTitle.visibility = " + requireView().findViewById<RelativeLayout>(
                    R.id.rlAlertTitle
                ).visibility
            )
            AntsLog.d(
                "updateHeader",
                "------- rlAlertTitle.topmargin = " + (requireView().findViewById<RelativeLayout>(
                    R.id.rlAlertTitle
                ).layoutParams as FrameLayout.LayoutParams).topMargin
            )

            // Names the warned device when its uid is known. With no warning yet, the view model
            // is asked for one without a device uid, and the reply arrives on warnModeSubject.
            val warnModeTmp = warnMode
            if (null != warnModeTmp){
               val dev =  deviceManager.getDeviceByUid(warnMode?.uid)
                if (null != dev){
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).text = dev.nickName
                } else {
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).text = ""
                }
            } else if (null == warnModeTmp) {
                deviceListViewModel.loadWarnMode("")
            }

            // The shared flag is consumed here once: the first time the alert header appears after
            // the flag was set, MainActivity is asked to refresh its alerts.
            if (pendingAlertRefresh){
                pendingAlertRefresh = false
                (activity as MainActivity?)?.refreshAlerts()
            }

        } else {
            // The SCENE_SETTING_TIP preference is turned off the first time the welcome header
            // shows while it is on.
            val sceneSettingTip = PreferenceHelper.getInstance().getBoolean("SCENE_SETTING_TIP")
            if (sceneSettingTip) markSceneTipShown()
            requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                ?.setBackgroundColor(Color.TRANSPARENT)
            requireView().findViewById<RelativeLayout>(R.id.layout_alert_head)
                .setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.layout_main_head)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle)
                .setVisibility(View.GONE)
        }
    }
    /**
     * The first call builds the popup around bypassDeviceIds and the bypass adapter, and later
     * calls reuse it, so sensor names added afterwards are not shown. Close and cancel only
     * dismiss the popup. The bypass button dismisses it and opens CoveByPassCountActivity with
     * currentScene. Dismissing restores full background alpha.
     */
    private fun showBypassPopup() {
        if (popupWindow == null){
            bypassDeviceIds.clear()
            bypassDeviceIds.addAll(DeviceManager.getInstance().sensorNamesList)
            val contentView = layoutInflater.inflate(R.layout.pop_cove_by_pass,null)
            val byPassRecyclerView = contentView.findViewById<RecyclerView>(com.syvolin.babycam.R.id.recyclerView)
            byPassRecyclerView.layoutManager = LinearLayoutManager(context)
            byPassRecyclerView.setHasFixedSize(true)
            byPassRecyclerView.adapter = bypassAdapter
            contentView.findViewById<View>(R.id.coveClose).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    popupWindow?.dismiss()
                }
            })

            contentView.findViewById<View>(R.id.coveCancel).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    popupWindow?.dismiss()
                }
            })

            contentView.findViewById<View>(R.id.coveByPass).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    popupWindow?.dismiss()
                    val intent = Intent(activity, CoveByPassCountActivity::class.java)
                    // This passes getCurrentScene, whereas openBypassFlow passes selectedScene.
                    intent.putExtra("DEVICE_STATE_SCENE", currentScene)
                    startActivity(intent)
                }
            })

            popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            popupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    helper.setBackgroundAlpha(1F, false)
                }
            })

        }

        // Shown centered over the window, after the background is dimmed to half, and only if it
        // is not already showing.
        if (!popupWindow?.isShowing!!){
            helper.setBackgroundAlpha(0.5f, true)
            popupWindow?.showAtLocation(activity?.window?.decorView,Gravity.CENTER,0,0)
        }
    }



    /**
     * Shows the anniversary dialog through fragmentManager, then raises banner_count by one and
     * records the show time and date. For example, a stored count of 2 becomes 3. When
     * fragmentManager is null, nothing is shown or stored.
     */
    private fun showAnniversaryDialog(bean:BannerDetailInfo.BannerDetailBean) {
        var showBannerCount = PreferenceHelper.getInstance()
            .getInt("banner_count",0)
       val anniversaryDialog = AnniversaryDialog(scopeProvider,activity,bean)
        fragmentManager?.let {
            anniversaryDialog.show(it,"TAG")
            PreferenceHelper.getInstance().putInt("banner_count",(showBannerCount+1))
            PreferenceHelper.getInstance().putLong("banner_window_show_time",System.currentTimeMillis())
            PreferenceHelper.getInstance().putString("banner_window_is_today",TimeUtil.getCurrentDate())
        }

    }

    /**
     * Hides the sticky kit header once the real kit header row sits above the last visible
     * position, where it is already on screen.
     */
    private fun updateKitHeaderVisibility() {
        val lastPosition: Int =
            gridLayoutManager!!.findLastVisibleItemPosition()
        // Position of the kit row: the header row, an optional banner row, then the device rows
        // (or one placeholder row when there are none).
        var kitItemPosition: Int = 1
        kitItemPosition += if (bannerItems.isNotEmpty() || bannerItem != null)1 else 0
        kitItemPosition += if (deviceList.isNotEmpty() || bannerVisible)deviceList.size else 1
        // Example: with no banner, three cameras and an unfolded section, 1 + 0 + 3 = 4. A last
        // visible position of 6 then hides the sticky header, and a position of 4 or less shows
        // it.
        if (kitItemPosition < lastPosition){
            requireView().findViewById<View>(R.id.rlKitHeader).setVisibility(View.GONE)
        } else {
            requireView().findViewById<View>(R.id.rlKitHeader).setVisibility(View.VISIBLE)
        }
    }


    private fun markSceneTipShown() {
        PreferenceHelper.getInstance().putBoolean("SCENE_SETTING_TIP",
            false
        )
    }

    /**
     * Without sensor names, the bypass-count screen opens directly for result 2030 with
     * selectedScene. onActivityResult then checks the devices against requestedMode before opening
     * the stay/away dialog. With sensors, the popup lists them first.
     */
    private fun openBypassFlow() {
        if(DeviceManager.getInstance().sensorNamesList.isEmpty()){
            val intent = Intent(activity, CoveByPassCountActivity::class.java)
            intent.putExtra("DEVICE_STATE_SCENE", selectedScene)
            startActivityForResult(intent, 2030)
       } else {
            showBypassPopup()
        }
    }

    /**
     * When the app config holds a parsed help-video entry, the URL is chosen by RegionConfig's
     * language tag: "ko-KR" gives the Korean URL, and an unlisted tag keeps the English one. The
     * URL is handed to any app that accepts video/mp4. The click is counted even if no player was
     * found. Without the entry, the add-camera flow opens instead.
     */
    private fun openHelpVideo() {
        val appConfig = AdPathHelper.getAppConfig()
        val help = appConfig.helpVideo
        if (help?.parsed == true) {
            var url = help.getEnglishUrl()
            if (RegionConfig.updateLanguage() == "zh-CN") {
                url = help.getSimplifiedChineseUrl()
            } else if (RegionConfig.updateLanguage() == "en-US") {
                url = help.getEnglishUrl()
            } else if (RegionConfig.updateLanguage() == "ko-KR") {
                url = help.getKoreanUrl()
            } else if (RegionConfig.updateLanguage() == "zh-TW") {
                url = help.getTraditionalChineseUrl()
            }
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val videoUri: Uri = Uri.parse(url)
                intent.setDataAndType(videoUri, "video/mp4")
                startActivity(intent)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            StatisticHelper.onHelpVideoClick(activity)
        } else {
            mActivity.toActivity(CameraTypeSelectActivity::class.java)
        }
    }

    private fun reloadNetworkStatus() {
        updateNetworkStatus()
    }
    /**
     * Shows at most one reminder strip, in this order of priority: an E911 alert in progress; an
     * empty cloud service not yet dismissed; an active cloud service; an unavailable baby service
     * while some device has isTnp and no sub-devices. If none applies, all four strips are hidden.
     */
    private fun updateReminderVisibility() {
            var hasTnpDevice = false
            for (device in DeviceManager.getInstance().deviceListCopy) {
                if (device.isTnp && device.subDeviceCount == 0) {
                    hasTnpDevice = true
                }
            }
            if (E911Manager.instance.isAlertInProgress()) {
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.baby_service_activate_remind).visibility = View.GONE
            } else if (CloudRepository.getInstance().getEmptyService() != null && !cloudReminderDismissed) {
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.baby_service_activate_remind).visibility = View.GONE
            } else if (CloudRepository.getInstance().getCurrentServiceInfo() != null) {
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.baby_service_activate_remind).visibility = View.GONE
            } else if (hasTnpDevice && BabyInfoManager.instance(UserManager.getInstance().getUser().userId).babyServiceStatus != null && BabyInfoManager.instance(UserManager.getInstance().getUser().userId).babyServiceStatus!!.subscribeStatus == BabyServiceStatus.SERVICE_UNAVAILABLE) {
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.baby_service_activate_remind).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.baby_service_activate_remind).visibility = View.GONE
            }
    }

    /**
     * Blends each channel linearly from color_323643 at fraction 0 to white at fraction 1 and
     * truncates it to Int. Example: a channel going from 50 to 255 at fraction 0.5 gives 50 + 0.5
     * × 205 = 152.5, stored as 152. The shifted channels are combined with a fixed alpha constant.
     * The fraction is not clamped here; the offset listener passes appBarOffset, which it has
     * already limited to 0..1.
     */
    private fun blendColor(fraction: Float): Int {
        val startColor = resources.getColor(R.color.color_323643)
        val endColor = resources.getColor(R.color.white)
        val redStart = Color.red(startColor)
        val greenStart = Color.green(startColor)
        val blueStart = Color.blue(startColor)

        val redEnd = Color.red(endColor)
        val greenEnd = Color.green(endColor)
        val blueEnd = Color.blue(endColor)

        val red = (redStart + fraction * (redEnd - redStart)).toInt().shl(16)
        val green = (greenStart + fraction * (greenEnd - greenStart)).toInt().shl(8)
        val blue = (blueStart + fraction * (blueEnd - blueStart)).toInt()
        return -0x1000000 or red or green or blue
    }

    /**
     * Moves the welcome and alert titles as the app bar collapses. A fraction of 1 (expanded)
     * gives scale 1.0, and 0 gives about 0.643, because the two constants add up to 1. The
     * animations use fillAfter, so each new one starts where the last ended, which is why scaleY
     * and lastTranslateX keep the previous end values.
     */
    private fun applyTitleAnimation(fractionIgnoreAppBar: Float) {
        val animationSet = AnimationSet(false)
        val scale = 0.64285713F + 0.35714287F * fractionIgnoreAppBar
        if (scaleY != scale) {
            // tvWelcome scales around its left edge and vertical center, while the alert title's
            // scale in the set pivots on its center, so only the welcome title stays left-aligned.
            val scaleAnimation = ScaleAnimation(scaleY, scale, scaleY, scale, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimation.fillAfter = true
            requireView().findViewById<TextView>(R.id.tvWelcome).startAnimation(scaleAnimation)
            val scaleAnimationCenter = ScaleAnimation(scaleY, scale, scaleY, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            scaleAnimationCenter.fillAfter = true
            animationSet.addAnimation(scaleAnimationCenter)
            scaleY = scale
        }

        // 计算居中
        // 居中需要的偏移
        val alertTitle = requireView().findViewById<TextView>(R.id.tvAlertTitle)
        val alertTitleWidth = alertTitle.width
        val location = IntArray(2)
        alertTitle.getLocationInWindow(location)
        // Fraction of the title width needed to move the title's center to the screen center.
        // Example: with a 1080 screen, a 400 width and a left edge at 100, (540 − 200 − 100) / 400
        // = 0.6, so at fraction 0 the title shifts 240 px and at 0.5 it shifts half that. View
        // animations don't change the position that getLocationInWindow reports.
        val centerStart = (DisplayUtil.screenWidth / 2 - alertTitleWidth / 2 - location[0]).toFloat() / alertTitleWidth
        val reverseIgnoreAppBar = 1f - fractionIgnoreAppBar
        val alertCenter = centerStart * reverseIgnoreAppBar
        // lastTranslateX holds the last horizontal fraction applied, so the translation continues from
        // there.
        if (lastTranslateX != alertCenter) {
            val screenCenter = TranslateAnimation(Animation.RELATIVE_TO_SELF, lastTranslateX, Animation.RELATIVE_TO_SELF, alertCenter, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            screenCenter.fillAfter = true
            animationSet.addAnimation(screenCenter)
            lastTranslateX = alertCenter
        }

        if (!animationSet.animations.isNullOrEmpty()) {
            animationSet.fillAfter = true
            requireView().findViewById<TextView>(R.id.tvAlertTitle).startAnimation(animationSet)
        }

        // Both top margins slide with the collapse. The alert title uses layout_margin_62dp plus
        // layout_margin_90dp times (1 − fraction), so at 0.5 it gets the first value plus half the
        // second. The welcome title uses layout_margin_50dp plus up to 102dp.
        val alertOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_62dp) + resources.getDimensionPixelSize(R.dimen.layout_margin_90dp) * reverseIgnoreAppBar
        val topMargin = alertOffset.toInt()
        val alertTopMarginParams = requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams as FrameLayout.LayoutParams
        alertTopMarginParams.topMargin = topMargin
        requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams = alertTopMarginParams

        val welcomeOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_50dp) + DisplayUtil.dpToPx(102f) * reverseIgnoreAppBar
        val welcomeTopMargin = welcomeOffset.toInt()
        val welcomeTopMarginParams = requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle).layoutParams as FrameLayout.LayoutParams
        welcomeTopMarginParams.topMargin = welcomeTopMargin
        requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle).layoutParams = welcomeTopMarginParams
    }

    /**
     * With a network, the offline banner is hidden and a reminder is chosen. Without one, the
     * banner shows the connect-failed text and the E911 reminder and both cloud reminders are
     * hidden, leaving the baby-service strip as it was. contentView is set in onViewCreated, so
     * this must not run before that.
     */
    private fun updateNetworkStatus() {
        val networkAvailable =  getHelper().isNetworkAvailable()
        if (networkAvailable) {
            contentView!!.visibility = View.GONE
            updateReminderVisibility()
            if (isHidden) return
        } else {
            contentView!!.visibility = View.VISIBLE
            (contentView!!.findViewById<View>(R.id.net_text) as MarqueeTextView).text = getString(R.string.network_connectNetworkFailed)
            requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
        }

    }

    /**
     * Needs at least one device whose category is not 2 and which has no sub-devices; otherwise a
     * hint toast is shown. The alarm devices are then fetched, mapped and saved through
     * AppDataBase, and the scene dialog opens on success. An OkHttpException with code 20200 opens
     * the dialog on the first-login path, and other failures show a request-error toast.
     */
    private fun requestAlarmDeviceData(scene: Int) {
        var needRequest = false
        DeviceManager.getInstance().deviceListCopy.forEach { deviceInfo ->
            if (deviceInfo.deviceCategory != 2 && deviceInfo.subDeviceCount == 0) needRequest = true
        }
        if (!needRequest) {
            getHelper()!!.showShortToastRes(R.string.others_alarmMode_hint)
        } else {
            showLoading()
            // observeOn(io) comes first, so the mapping and the database write run off the main
            // thread. context!! in that step throws if the fragment has detached in the meantime,
            // which ends in onError.
            CloudApi.getAlarmDevices().observeOn(Schedulers.io()).map(OnlineDeviceMarker).doOnNext {
                val deviceDao = AppDataBase.getOrCreate(context!!)
                deviceDao.updateDeviceInfos(DeviceManager.getInstance().deviceListCopy)
            }.observeOn(AndroidSchedulers.mainThread()).`as`(
                AutoDispose.autoDisposable(scopeProvider)
            ).subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    dismissLoading()
                    openSceneDialog(scene, false)
                }


                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    if (e is OkHttpException && e.code == 20200) {
                        openSceneDialog(scene, true)
                    } else {
                        getHelper().showShortToastRes(R.string.network_failed_request)
                    }
                }
            })
        }
    }
    private fun hideActivitySceneTip() {
        (activity as MainActivity).hideSceneSettingTip()
    }

    /**
     * Folded kits are unfolded, which itself scrolls to the end and collapses the bar. Otherwise
     * this scrolls to the last row and collapses the bar directly.
     */
    private fun resetListPosition() {
        if (isExpanded) {
            toggleKitList()
        } else {
            rvDeviceList.scrollToPosition(adapter.itemCount)
            appBar.setExpanded(false, true)
        }
    }

    // Asks the server for the app version and offers the update dialog once.
    private fun checkAppUpdate() {
        // Sends the package name with the installed versionName, and VersionInfoParser reads the
        // reply on an io thread. The right button calls MarketUtil.openAppMarket for this package
        // and exits the app; the left button only closes the dialog. Exceptions thrown while the
        // request is built are logged.
        try {
            val packageName = context!!.packageName
            val packageManager = context!!.packageManager
            CloudApi.getAppVersion(
                packageName,
                packageManager.getPackageInfo(context!!.packageName, 0).versionName
            )
                .observeOn(Schedulers.io())
                .map(VersionInfoParser)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDispose(scopeProvider)
                .subscribe(object : ResultObserver<VersionInfo>() {
                    override fun onNext(appInfo: VersionInfo) {
                        if (!isReleaseDialogShowing) {
                            isReleaseDialogShowing = true
                            helper.showConfirmDialog(
                                getString(R.string.update_releaseNote),
                                appInfo.content,
                                0,
                                getString(R.string.update_update),
                                false,
                                object : DialogButtonListener {
                                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                                        MarketUtil.openAppMarket(context, context!!.packageName, "")
                                        AppActivityManager.getInstance().exit(context)
                                    }

                                    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
                                    }
                                })
                        }
                    }
                })
        } catch (e: Exception) {
            AntsLog.E(e.toString())
        }
    }

    /**
     * Replaces bannerItems with the items built from the reply and offers the first pop-up window
     * entry to handleBanner. The list is pushed into an already bound banner view, and the adapter
     * is redrawn because the banner row's presence shifts every position.
     */
    private fun loadBanners() {
        BannerManager.getInstance().loadBannerInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(object : ResultObserver<BannerDetailInfo>() {
                override fun onNext(t: BannerDetailInfo) {
                    bannerItems.clear()
                    bannerDetailInfo = t
                    bannerItems.addAll(BannerDeviceDao.getInstance().getBannerItems(t))
                    if (t.window != null && t.window.size != 0) {
                        handleBanner(t.window[0])
                    }
                    Log.i("TAG", "bannerInfoList:" + bannerItems.size)
                    if (bannerView != null) {
                        bannerView?.setBannerList(bannerItems)
                    }
                    adapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * One-shot device reload used by the stay and away buttons. On success the rows are rebuilt
     * from DeviceManager; on failure a message is shown.
     */
    private fun loadDevices() {
        showLoading()
        DeviceManager.getInstance().fetchDeviceJson()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scopeProvider)
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    dismissLoading()
                    // The JSON result is not read; the list is rebuilt from DeviceManager.
                    refreshView()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    helper.showMessage(R.string.network_failed_request)
                }
            })
    }

    /**
     * This rebuilds the headers, both device lists, the counters and the cove status from
     * DeviceManager.
     */
    fun refreshView() {
        if (RegionFlags.defaultEnabled) {
            updateHeader()
        } else {
            rlCameraHeader.visibility = View.GONE
            flHeader.visibility = View.GONE
            rlAlertTitle.visibility = View.GONE
            // Without the default region flag the camera, header and alert blocks are hidden and
            // the item_main_header layout is added to the toolbar once instead.
            if (toolbar.findViewById<View>(R.id.ivAddCameraGreen) == null) {
                val headView = LayoutInflater.from(context).inflate(R.layout.item_main_header, null)
                toolbar.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                toolbar.addView(headView)
                headView.findViewById<View>(R.id.ivAddCameraGreen).setOnClickListener(this)
            }
        }


        // Refilling both lists does not reopen a folded section, because getItemCount adds no
        // camera rows while bannerVisible is set and no kit rows while isExpanded is set.
        deviceList.clear()
        kitList.clear()

        deviceList.addAll(DeviceManager.getInstance().mainDevices)

        kitList.addAll(
            DeviceManager.getInstance().subDevices.filter { deviceInfo: DeviceInfo ->
                RegionFlags.defaultEnabled || !deviceInfo.isSensorKit() && !deviceInfo.isHubKit()
            }
        )


        // The header counters come straight from DeviceManager's formatted texts. The !! views
        // exist only after onViewCreated.
        tvKitCount!!.text = DeviceManager.getInstance().deviceStatusText
        tvCameraCount!!.text = DeviceManager.getInstance().onlineDeviceRatio


        cameraHeadView!!.text = getString(R.string.system_camera)
        kitHeadText!!.text = getString(R.string.system_group_smartkits)
        adapter.notifyDataSetChanged()

        updateKitHeaderVisibility()

        // With the cove service active, an enabled alert turns the header red and shows
        // coveSetting as the device name, as updateHeader's alert branch does. Otherwise the
        // status card shows the scene state. A sceneState outside 0 to 3 leaves the previous texts
        // in place.
        if (DeviceManager.getInstance().isCoveServiceActive) {
            if (DeviceManager.getInstance().isAlertEnabled) {
                collapsing_toolbar_layout.setBackgroundColor(Color.RED)
                ivAlermStatus.setImageResource(R.drawable.cove_view_alerts)
                layout_cove_alert.visibility = View.VISIBLE
                layout_cove_head.visibility = View.GONE
                tvAlertDeviceName?.text = DeviceManager.getInstance().coveSetting
                rlWelcomeTitle.visibility = View.GONE
                rlAlertTitle.visibility = View.VISIBLE
                rlAlertTitle.requestLayout()
                tvAlertTitle.clearAnimation()
                tvAlertTitle.alpha = 1f
                tvAlertTitle.visibility = View.VISIBLE
                tvAlertTitle.requestLayout()
                val topMargin = resources.getDimensionPixelSize(R.dimen.layout_margin_62dp)
                val rlAlertTitleLayoutParams = rlAlertTitle.layoutParams as FrameLayout.LayoutParams
                rlAlertTitleLayoutParams.topMargin = topMargin
                rlAlertTitle.layoutParams = rlAlertTitleLayoutParams
            } else {
                collapsing_toolbar_layout.setBackgroundColor(Color.TRANSPARENT)
                rlWelcomeTitle.visibility = View.VISIBLE
                rlAlertTitle.visibility = View.GONE
                layout_cove_alert.visibility = View.GONE
                layout_cove_head.visibility = View.VISIBLE
                rlCoveStatus?.visibility = View.VISIBLE
                llCoveArmed?.visibility = View.GONE
                // 0 and 1: disarmed, 2: armed stay, 3: armed away
                when (DeviceManager.getInstance().sceneState) {
                    0, 1 -> {
                        tvCoveStatus?.text = getString(
                            R.string.cove_yihome_home_page_cove_disarmed
                        )
                        tvCoveNote?.text = getString(
                            R.string.cove_yihome_home_page_ready_to_alarm_tap_arm
                        )
                        rlCoveStatus?.setBackgroundResource(R.drawable.bg_cove_disabled)
                    }
                    2 -> {
                        tvCoveStatus?.text = getString(
                            R.string.cove_yihome_home_page_cove_armed_stay
                        )
                        tvCoveNote?.text = getString(
                            R.string.cove_yihome_home_page_cove_armed_stay_tap_to_disarm
                        )
                        rlCoveStatus?.setBackgroundResource(R.drawable.bg_cove_arm_stay)
                    }
                    3 -> {
                        tvCoveStatus?.text = getString(
                            R.string.cove_yihome_home_page_cove_armed_away
                        )
                        tvCoveNote?.text = getString(
                            R.string.cove_yihome_home_page_cove_armed_stay_tap_to_disarm
                        )
                        rlCoveStatus?.setBackgroundResource(R.drawable.bg_cove_arm_away)
                    }
                }
            }
        } else {
            layout_cove_head.visibility = View.GONE
            layout_cove_alert.visibility = View.GONE
        }
    }
    override fun onHeaderRefresh(recyclerViewPullToRefresh: RecyclerViewPullToRefresh) {
        //每次刷新应把上一次WarnMode清空
        warnMode = null
        startLoading()
    }

    /**
     * Removing the watchdog before posting it keeps a single one even when pulls repeat. The four
     * view-model calls report back through observeViewModel, and banners load separately. Only the
     * device load's completion or error cancels the watchdog.
     */
    fun startLoading() {
        showLoading()
        handler.removeCallbacks(refreshTask)
        handler.postDelayed(refreshTask, 20000)
        loadBanners()
        deviceListViewModel.refreshDeviceList()
        deviceListViewModel.loadAlerts()
        deviceListViewModel.loadE911Info(false)
        deviceListViewModel.deleteExpiredAlerts()
    }

    /**
     * Runs only on Build.VERSION_CODES.M and later. It ORs in, or masks out, only the
     * light-status-bar bit and keeps the other system UI flags.
     */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (light) {
                activity.window.decorView.systemUiVisibility =
                    activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                activity.window.decorView.systemUiVisibility = activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    /**
     * Offers the dialog only when TimeUtil.isBannerValid accepts the entry.
     */
    fun handleBanner(info: BannerDetailInfo.BannerDetailBean) {
        if (TimeUtil.isBannerValid(info)) {
            showAnniversaryDialog(info)
        }
    }

    /**
     * Sets the light-status-bar flag when at most half the header is still expanded: an
     * appBarOffset of 0.3 sets it, and 0.8 clears it.
     */
    fun updateStatusBarStyle() {
        activity?.let {
            setLightStatusBar(it, !(appBarOffset > 0.5))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts with the light-status-bar flag cleared; the offset listener updates it as the bar
        // moves.
        setLightStatusBar(activity!!, false)
    }

    /**
     * Only RESULT_OK results count. Code 2028 needs an owned, scene-capable device whose category
     * is not 2 before the scene dialog opens for requestedMode. Code 2030 needs an owned device
     * that supports requestedMode before the stay/away dialog opens.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2028) {
                var hasEligibleDevice = false
                for (deviceInfo in DeviceManager.getInstance().deviceListCopy) {
                    if (deviceInfo.deviceCategory != 2 && deviceInfo.shareType == 0 && deviceInfo.supportScene) {
                        hasEligibleDevice = true
                    }
                }
                if (!hasEligibleDevice) {
                    AntsLog.D("no device to change mode, return directly")
                    return
                }
                openSceneDialog(requestedMode, false)
            } else if (requestCode == 2030) {
                // The device must support the mode held in requestedMode; any mode other than home
                // or sleep never sets the flag, so the method returns.
                var hasEligibleDevice = false
                for (deviceInfo in DeviceManager.getInstance().deviceListCopy) {
                    if (deviceInfo.deviceCategory != 2 && deviceInfo.shareType == 0) {
                        if (requestedMode == SceneDialogFragment2.getHomeMode() && deviceInfo.supportHomeMode) {
                            hasEligibleDevice = true
                        } else if (requestedMode == SceneDialogFragment2.getSleepMode() && deviceInfo.supportSleepMode) {
                            hasEligibleDevice = true
                        }
                    }
                }
                if (!hasEligibleDevice) {
                    AntsLog.D("no device to change mode, return directly")
                    return
                }
                openStayAwayDialog(requestedMode)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.baby_service_activate_remind -> {
                // first baby device whose free cloud service still has to be activated
                var uid = ""
                var nickName = ""
                for (device in DeviceManager.getInstance().deviceListCopy) {
                    if (!device.hasBabyCam()) {
                        continue
                    }
                    val freeCloudInfo: FreeCloudInfo? = CloudRepository.getInstance().getFreeCloudInfo(device.uid)
                    if (freeCloudInfo == null || !freeCloudInfo.shouldActive()) {
                        continue
                    }
                    uid = device.uid
                    nickName = device.nickName
                    break
                }
                // If no device qualifies, uid and nickName keep their initial values and are
                // passed as they are.
                BabyServiceManager.activeService(context!!, uid, nickName)
            }
            R.id.cloud_manage_remind -> {
                CloudRepository.getInstance().openPlanPage()
            }
            R.id.cloud_reminder -> {
                CloudRepository.getInstance().openPlanPage()
            }
            // The add-camera icons clear CameraModelConfig.isReconnect before they open the camera
            // type selection.
            R.id.ivAddCameraBlue, R.id.ivAddCameraGreen, R.id.ivAddCameraWhite -> {
                CameraModelConfig.isReconnect = false
                mActivity.toActivity(CameraTypeSelectActivity::class.java)
            }
            R.id.rlArmed -> {

                // requestedMode is set before the fetch, so a later 2028 result reuses the arm
                // mode.
                requestedMode = SceneDialogFragment2.getArmMode()
                requestAlarmDeviceData(SceneDialogFragment2.getArmMode())

                StatisticHelper.onEvent(context, "home_arm_mode_click", HashMap<String, String>())
            }
            R.id.rlDisarmed, R.id.rlDisarmAlert, R.id.ivAlermStatus -> {

                // Three views share the disarm path, and only two of them send a statistics event.
                requestedMode = SceneDialogFragment2.getDisarmMode()
                requestAlarmDeviceData(SceneDialogFragment2.getDisarmMode())

                if (v.id == R.id.rlDisarmed) {
                    StatisticHelper.onEvent(context, "home_disarm_mode_click", HashMap<String, String>())
                } else if (v.id == R.id.rlDisarmAlert) {
                    StatisticHelper.onEvent(context, "home_advanced_alarm_disarm_click", HashMap<String, String>())
                }
            }
            R.id.rlAlertTitle, R.id.rlSeeDetails -> {
                // With alerts enabled this switches to the alert tab; otherwise the warning dialog
                // opens.
                if (DeviceManager.getInstance().isAlertEnabled) {
                    (activity as MainActivity?)?.selectTab(R.id.rbAlertTab)
                } else {
                    StatisticHelper.onEvent(context, "home_advanced_alarm", HashMap<String, String>())
                    showWarningDialog()
                }
            }
            R.id.ivCloseCloud -> {
                val cloudReminder: RelativeLayout = requireView().findViewById(R.id.cloud_reminder)
                cloudReminder.visibility = View.GONE
                cloudReminderDismissed = true
            }
            R.id.rlCameraHeader -> {
                // The sticky header's title switches between cameras and kits as the list scrolls,
                // so its text decides which section to fold or unfold.
                if (cameraHeadView!!.text == getString(R.string.system_camera)) {
                    toggleCameraList()
                } else {
                    toggleKitList()
                }
            }
            R.id.rlKitHeader -> {
                toggleKitList()
            }

            R.id.rlArmStay -> {
                //入家模式
                AntsLog.D("rlArmStay")
                // Sets the home mode, starts a device reload without waiting for it, and opens the
                // bypass flow at once with the sensor names held now. Arm away, below, does the
                // same with the sleep mode.
                requestedMode = SceneDialogFragment2.getHomeMode()
                loadDevices()
                selectedScene = requestedMode
                openBypassFlow()
            }
            R.id.rlArmAway -> {
                AntsLog.D("rlArmAway")
                requestedMode = SceneDialogFragment2.getSleepMode()
                loadDevices()
                selectedScene = requestedMode
                openBypassFlow()
            }

            R.id.rlDisarmCove -> {
                // Disarming the cove from here always passes scene 1 and SCENE_ARM_CANCEL false.
                val intentCove = Intent(activity, CoveDisarmingActivity::class.java)
                intentCove.putExtra("DEVICE_STATE_SCENE", 1)
                intentCove.putExtra("SCENE_ARM_CANCEL", false)
                startActivity(intentCove)
            }

            R.id.ivMutiPlayer -> {
                val intent = Intent(context, MutiPlayerActivity::class.java)
                val bundle = Bundle()
                bundle.putBoolean(MultiPlayerFragment2.TAG, false)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.tv_subscription_expire -> {
                CloudRepository.getInstance().openPlanPage()
            }

            R.id.tv_subscription_expire_arrow -> {
                CloudRepository.getInstance().openPlanPage()
            }

            R.id.rlViewAlerts -> {
                (activity as MainActivity?)?.selectTab(R.id.rbAlertTab)
            }

            R.id.rlCoveStatus -> {

                // Decides by the label refreshView wrote. When the label reads disarmed, the
                // status card gives way to the arm stay and arm away buttons. Otherwise the label
                // picks the mode, stay for home and anything else for sleep, and
                // CoveDisarmingActivity opens with it.
                val alertStatusText: TextView = requireView().findViewById(R.id.tvCoveStatus)
                if (alertStatusText.text.toString().equals(getString(R.string.cove_yihome_home_page_cove_disarmed))) {

                    // the selection state is read, but the same drawable is used either way
                    val rlDisarmed: RelativeLayout = requireView().findViewById(R.id.rlDisarmed)
                    rlDisarmed.isSelected
                    requireView().findViewById<TextView>(R.id.tvArmStay).setCompoundDrawablesWithIntrinsicBounds(R.drawable.cove_stay, 0, 0, 0)

                    val rlDisarmedAgain: RelativeLayout = requireView().findViewById(R.id.rlDisarmed)
                    rlDisarmedAgain.isSelected
                    requireView().findViewById<TextView>(R.id.tvArmAway).setCompoundDrawablesWithIntrinsicBounds(R.drawable.cove_away, 0, 0, 0)

                    val relCoveStatus: RelativeLayout? = view?.findViewById(R.id.rlCoveStatus)
                    if (relCoveStatus != null) {
                        relCoveStatus.visibility = View.GONE
                    }

                    val llCoveArmed: LinearLayout? = view?.findViewById(R.id.llCoveArmed)
                    if (llCoveArmed != null) {
                        llCoveArmed.visibility = View.VISIBLE
                    }


                } else {
                    val alertModeText: TextView? = view?.findViewById(R.id.tvCoveStatus)
                    if (alertModeText?.text!!.equals(getString(R.string.cove_yihome_home_page_cove_armed_stay))) {
                        // 居家模式
                        requestedMode = SceneDialogFragment2.getHomeMode()
                    } else {
                        requestedMode = SceneDialogFragment2.getSleepMode()
                    }

                    val intent = Intent(activity, CoveDisarmingActivity::class.java)
                    intent.putExtra("DEVICE_STATE_SCENE", requestedMode)
                    intent.putExtra("SCENE_ARM_CANCEL", false)
                    startActivity(intent)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arrow drawables are loaded before any row binds, and the receiver is registered
        // here, before the view exists.
        arrowFoldDrawable = resources.getDrawable(R.drawable.ic_arrow_fold)
        arrowExpandDrawable = resources.getDrawable(R.drawable.ic_arrow_expand)
        adapter.setItemClickListener(this)
        registerNetworkChangeReceiver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_device_list, container, false)


    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending handler message, including the watchdog, and clears any fillAfter
        // title animations before unregistering the receiver and releasing the ad player.
        handler.removeCallbacksAndMessages(null)
        view?.findViewById<TextView>(R.id.tvAlertTitle)?.clearAnimation()
        view?.findViewById<TextView>(R.id.tvWelcome)?.clearAnimation()
        // The receiver is unregistered only while networkReceiver is set; clearing it afterwards
        // stops a second unregister.
        if (networkReceiver != null) {
            activity?.unregisterReceiver(networkReceiver)
            networkReceiver = null
            launchIntent = null
        }
        videoView?.release(true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding or showing the fragment re-applies the status bar style from the last
        // appBarOffset.
        updateStatusBarStyle()
    }

    override fun onItemClick(view: View?, position: Int) {
        // Dispatches row taps by view type. Type 3 plays the kit guide video at a fixed address, 7
        // opens the cloud purchase page, 5 opens the kit's detail, 0 and 1 fold or unfold their
        // sections, 2 opens the help video and 4 opens the camera. The banner types, 6 and 8,
        // handle their own taps.
        when (adapter.getItemViewType(position)) {

            3 -> {
                try {
                    val videoIntent = Intent(Intent.ACTION_VIEW)
                    val guideUri = Uri.parse("https://cdn.example/app/new_guide.mp4")
                    videoIntent.setDataAndType(guideUri, "video/mp4")
                    startActivity(videoIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            7 -> {
                CloudRepository.getInstance().openPurchasePage()
            }

            5 -> {
                openDeviceDetail(position)
            }
            0 -> {
                toggleCameraList()
            }
            2 -> {
                openHelpVideo()
            }
            1 -> {
                toggleKitList()
            }
            4 -> {
                onDeviceItemClick(position)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        videoView?.takeIf { it.isPlaying }?.let {
            it.pause()
            // resumePosition only grows: pausing at 5000 and later at 3000 leaves it at 5000.
            if (it.currentPosition >= resumePosition) {
                resumePosition = it.currentPosition
            }
        }
    }


    override fun onResume() {
        super.onResume()

        // Refills both lists from DeviceManager with the same kit filter as refreshView, without
        // touching headers or counters, then re-checks the network banner.
        deviceList.clear()
        kitList.clear()
        DeviceManager.getInstance().let {
            deviceList.addAll(it.mainDevices)
            kitList.addAll(it.subDevices
                    .filter {
                        RegionFlags.defaultEnabled || (!it.isSensorKit() && !it.isHubKit())
                    })
        }
        adapter.notifyDataSetChanged()
        updateNetworkStatus()
    }

    override fun onStop() {
        super.onStop()
        // Playback stops once the fragment is no longer visible; onPause has already kept the
        // position.
        videoView?.stopPlayback()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as BaseActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        findView<View>(R.id.ivAddCameraWhite).setOnClickListener(this)
        findView<View>(R.id.ivAddCameraBlue).setOnClickListener(this)
        findView<View>(R.id.rlCoveStatus).setOnClickListener(this)
        findView<View>(R.id.rlArmStay).setOnClickListener(this)
        findView<View>(R.id.rlArmAway).setOnClickListener(this)
        findView<View>(R.id.rlDisarmed).setOnClickListener(this)
        findView<View>(R.id.rlArmed).setOnClickListener(this)
        findView<View>(R.id.cloud_reminder).setOnClickListener(this)
        findView<View>(R.id.tv_subscription_expire).setOnClickListener(this)
        findView<View>(R.id.tv_subscription_expire_arrow).setOnClickListener(this)
        findView<View>(R.id.ivCloseCloud).setOnClickListener(this)
        findView<View>(R.id.rlDisarmCove).setOnClickListener(this)
        findView<View>(R.id.rlViewAlerts).setOnClickListener(this)
        findView<View>(R.id.baby_service_activate_remind).setOnClickListener(this)
        findView<View>(R.id.cloud_manage_remind).setOnClickListener(this)
        // Container of the offline banner used by updateNetworkStatus and updateNetworkLayout.
        contentView = findView<View>(R.id.network_camera_list)
        // The stored scene restores currentScene and the armed and disarmed button states. The
        // disarm mode is the default when nothing is stored.
        currentScene = PreferenceHelper.getInstance().getInt("DEVICE_STATE_SCENE", SceneDialogFragment2.getDisarmMode())
        val scene = PreferenceHelper.getInstance().getInt("DEVICE_STATE_SCENE", SceneDialogFragment2.getDisarmMode())
        requireView().findViewById<RelativeLayout>(R.id.rlArmed).isSelected = scene == SceneDialogFragment2.getArmMode()
        requireView().findViewById<TextView>(R.id.tvArmed).setCompoundDrawablesWithIntrinsicBounds(
            if (requireView().findViewById<RelativeLayout>(R.id.rlArmed).isSelected) R.drawable.icon_scene_away_nor else R.drawable.icon_scene_away_pre,
            0, 0, 0
        )
        requireView().findViewById<RelativeLayout>(R.id.rlDisarmed).isSelected = scene == SceneDialogFragment2.getDisarmMode()
        requireView().findViewById<TextView>(R.id.tvDisarmed).setCompoundDrawablesWithIntrinsicBounds(
            if (requireView().findViewById<RelativeLayout>(R.id.rlDisarmed).isSelected) R.drawable.icon_scene_home_nor else R.drawable.icon_scene_home_pre,
            0, 0, 0
        )
        findView<View>(R.id.rlAlertTitle).setOnClickListener(this)
        findView<View>(R.id.rlSeeDetails).setOnClickListener(this)
        findView<View>(R.id.rlDisarmAlert).setOnClickListener(this)
        findView<View>(R.id.ivAlermStatus).setOnClickListener(this)
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setPullRefreshEnabled(true)

        // Two spans: the span lookup set in DeviceListAdapter.onAttachedToRecyclerView gives each
        // kit item one column and every other row the full width.
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager = requireView().findViewById<RecyclerView>(R.id.rvDeviceList).layoutManager as GridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).addItemDecoration(SpacingDecoration())
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).adapter = adapter
        adapter.setItemClickListener(this)
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setOnHeaderRefreshListener(this)
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setIsFooterLoad(false)

        // Runs before the first layout has fixed bannerHeight; the global layout listener calls it
        // again afterwards.
        updateHeader()
        // Fade the header and the toolbar icons while the app bar collapses
        requireView().findViewById<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (!RegionFlags.defaultEnabled) {
                return@OnOffsetChangedListener
            }
            val collapsingToolbarLayout: CollapsingToolbarLayout? = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
            if (collapsingToolbarLayout != null) {
                collapsingToolbarLayout.title = " "
            }

            lastVerticalOffset = verticalOffset
            // Scene 0 keeps the sticky camera header hidden on every offset change.
            if (currentScene == 0) {
                requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.GONE
            }
            // verticalOffset is 0 when the bar is expanded and negative while it collapses.
            // Example: a bannerHeight of 300 and an offset of −120 give 180 / 300 = 0.6. An offset
            // of −400 gives a negative value, clamped to 0.
            appBarOffset = (bannerHeight + verticalOffset) * 1.0f / bannerHeight
            if (appBarOffset > 1f) {
                appBarOffset = 1f
            } else if (appBarOffset <= 0f) {
                appBarOffset = 0f
            }
            updateStatusBarStyle()
            // Pull-to-refresh is allowed only while the bar is fully expanded.
            requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh)?.setIsHeaderLoad(verticalOffset == 0)
            requireView().findViewById<FrameLayout>(R.id.flHeader)?.alpha = appBarOffset
            layoutParams = requireView().findViewById<View>(R.id.rlKitHeader).layoutParams as RelativeLayout.LayoutParams
            // The sticky kit header's bottom margin shrinks with the collapse: 300 + (−120) = 180.
            layoutParams.bottomMargin = bannerHeight + verticalOffset

            // Icon, text and title updates run only when alpha differs from alertStartOffset.
            if (alertStartOffset != appBarOffset) {
                // The white add icon fades out and the blue icon and the alarm icons fade in as
                // the bar collapses, so the two sets always sum to full alpha.
                requireView().findViewById<ImageView>(R.id.ivAddCameraWhite)?.setAlpha(appBarOffset)
                requireView().findViewById<ImageView>(R.id.ivAddCameraBlue)?.setAlpha(1 - appBarOffset)
                requireView().findViewById<ImageView>(R.id.ivAlermStatus)?.setAlpha(1 - appBarOffset)
                requireView().findViewById<ImageView>(R.id.ivAlermRight)?.setAlpha(1 - appBarOffset)
                requireView().findViewById<TextView>(R.id.tvWelcome)?.setTextColor(blendColor(appBarOffset))
                applyTitleAnimation(appBarOffset)
            }
            requireView().findViewById<View>(R.id.rlKitHeader).requestLayout()
        })

        cameraHeadView = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.tvName) as TextView
        tvKitCount = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<View>(R.id.tvCount) as TextView
        tvCameraCount = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.tvCount) as TextView
        kitHeadText = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<View>(R.id.tvName) as TextView
        requireView().findViewById<View>(R.id.rlCameraHeader).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.ivMutiPlayer).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlKitHeader).setOnClickListener(this)
        // Keeps the two sticky headers, rlCameraHeader and rlKitHeader, in line with the rows
        // under them. Nothing runs unless the fragment is resumed.
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (!isResumed) return
                headerHeight = (requireView().findViewById<View>(R.id.rlCameraHeader)).height
                val firstVisibleItem: Int = gridLayoutManager!!.findFirstVisibleItemPosition()
                val currentVisibleView: View? = gridLayoutManager!!.findViewByPosition(firstVisibleItem + 1)

                val lastVisibleItem: Int = gridLayoutManager!!.findLastVisibleItemPosition()

                var firstCompletelyVisibleItem: Int = gridLayoutManager!!.findFirstCompletelyVisibleItemPosition()
                // −1 means no row is fully visible; the row before the last visible one stands in.
                if (firstCompletelyVisibleItem == -1) {
                    firstCompletelyVisibleItem = lastVisibleItem - 1
                }

                // With the region flag, the camera header hides while a banner row (type 6 or 8)
                // is first on screen, and otherwise whenever the scene is 0.
                if (RegionFlags.defaultEnabled) {
                    if (adapter.getItemViewType(firstVisibleItem) == 6
                        ||
                        adapter.getItemViewType(firstVisibleItem) == 8
                    ) {
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = if (currentScene == 0) View.GONE else View.VISIBLE
                    }
                } else {
                    // Without the flag, the camera header hides when the last fully visible row is
                    // a banner or camera header row, or when a video banner is first. A −1 falls
                    // back to the row before the first visible one, or to 0.
                    var lastCompletelyVisibleItemPosition = gridLayoutManager!!.findLastCompletelyVisibleItemPosition()
                    if (lastCompletelyVisibleItemPosition == -1) {
                        lastCompletelyVisibleItemPosition = if (firstVisibleItem == 0) 0 else (firstVisibleItem - 1)
                    }
                    if (adapter.getItemViewType(lastCompletelyVisibleItemPosition) == 6 || adapter.getItemViewType(lastCompletelyVisibleItemPosition) == 0
                        ||
                        adapter.getItemViewType(firstVisibleItem) == 8
                    ) {
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.GONE
                    } else {
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.VISIBLE
                    }
                }

                // Both scroll directions push the camera header up when the next row is type 1.
                // For example, with headerHeight 100 and that row's top at 40, y becomes -60; once
                // the top is below headerHeight, y goes back to 0.
                if (dy > 0) {
                    if (adapter.getItemViewType(firstVisibleItem + 1) == 1) {
                        if (currentVisibleView == null) throw NullPointerException()
                        if (currentVisibleView.top <= headerHeight) {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = -(headerHeight - currentVisibleView.top).toFloat()
                        } else {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        }
                    }
                    // Once a kit header or kit row is first on screen, the sticky header shows the
                    // kit title and status text and snaps back to y 0. Otherwise it shows the
                    // camera title and the online ratio.
                    when (adapter.getItemViewType(firstVisibleItem)) {
                        1, 5 -> {
                            cameraHeadView!!.text = this@DeviceListFragment.getString(R.string.system_group_smartkits)
                            tvCameraCount!!.text = DeviceManager.getInstance().deviceStatusText
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        } else -> {
                        cameraHeadView!!.text = this@DeviceListFragment.getString(R.string.system_camera)
                        tvCameraCount!!.text = DeviceManager.getInstance().onlineDeviceRatio
                    }
                    }

                    // Scrolling down hides the sticky kit header while a kit header, tutorial or
                    // kit row is the first fully visible row.
                    when (adapter.getItemViewType(firstCompletelyVisibleItem)) {
                        1,
                        3,
                        5
                        -> {
                            requireView().findViewById<View>(R.id.rlKitHeader).visibility = View.GONE
                        }
                        else -> requireView().findViewById<View>(R.id.rlKitHeader).visibility = View.VISIBLE
                    }
                } else {
                    if (adapter.getItemViewType(firstVisibleItem + 1) == 1) {
                        if (currentVisibleView == null) throw NullPointerException()
                        if (currentVisibleView.top <= headerHeight) {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = -(headerHeight - currentVisibleView.top).toFloat()
                        } else {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        }
                    }
                    // Scrolling up switches the texts the same way, but y is left where the
                    // push-up step above put it.
                    when (adapter.getItemViewType(firstVisibleItem)) {
                        1, 5 -> {
                            cameraHeadView!!.text = this@DeviceListFragment.getString(R.string.system_group_smartkits)
                            tvCameraCount!!.text = DeviceManager.getInstance().deviceStatusText
                        } else -> {
                        cameraHeadView!!.text = this@DeviceListFragment.getString(R.string.system_camera)
                        tvCameraCount!!.text = DeviceManager.getInstance().onlineDeviceRatio
                    }
                    }
                    // kitSize is the position of the kit header row: the banner offset, one camera
                    // header, then the camera rows or one placeholder. Example: a banner and three
                    // cameras give 1 + 1 + 3 = 5, so the sticky kit header hides once the first
                    // fully visible row is at position 5 or later.
                    var kitSize = if (bannerItems.isEmpty() && bannerItem == null) 0 else 1
                    kitSize += 1
                    kitSize += if (deviceList.isEmpty() && !bannerVisible) //设备列表没数据
                        1
                    else
                        deviceList.size

                    when (adapter.getItemViewType(firstCompletelyVisibleItem)) {
                        0,
                        1,
                        2,
                        4,
                        6,
                        8 -> {
                            requireView().findViewById<View>(R.id.rlKitHeader).visibility = if (kitSize <= firstCompletelyVisibleItem) View.GONE else View.VISIBLE
                        }
                        else -> requireView().findViewById<View>(R.id.rlKitHeader).visibility = View.GONE
                    }

                }
            }
        })
        // Runs once, on the first layout of flHeader. The collapsible height becomes height_202dp
        // minus height_30dp minus height_50dp, or 0 without the region flag. The header is then
        // redrawn, the listener removes itself, and the kit header's bottom margin starts at that
        // height.
        requireView().findViewById<FrameLayout>(R.id.flHeader).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    if (RegionFlags.defaultEnabled) {
                        bannerHeight = resources.getDimensionPixelSize(R.dimen.height_202dp) -
                                resources.getDimensionPixelSize(R.dimen.height_30dp) -
                                resources.getDimensionPixelSize(R.dimen.height_50dp)
                    } else {
                        bannerHeight = 0
                    }
                    updateHeader()
                    (requireView().findViewById<FrameLayout>(R.id.flHeader)).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutParams = requireView().findViewById<View>(R.id.rlKitHeader).layoutParams as RelativeLayout.LayoutParams
                    layoutParams.bottomMargin = bannerHeight
                    requireView().findViewById<View>(R.id.rlKitHeader).requestLayout()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // The E911 reminder forces a fresh E911 load, whose result arrives through
        // e911InfoSubject.
        findView<View>(R.id.e911_reminder)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoading()
                deviceListViewModel.loadE911Info(true)
            }
        })
        // super.onViewCreated runs after the wiring. observeViewModel comes before startRefresh so
        // that answers to that refresh are observed, and refreshView fills the rows from cached
        // data in the meantime.
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).startRefresh()
        refreshView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds spacing only to kit items (type 5). It alternates edges so that each column gets
     * spacingEdge on its outer side and spacingGap on its inner side.
     */
    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        private val spacingEdge = DisplayUtil.dpToPx(20f)
        private val spacingGap = DisplayUtil.dpToPx(7.5f)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            val cameraItemType = 5
            // Example: with no banner, three cameras and the cloud row shown, the value is 3 + 0 +
            // 1 = 4. Kit rows start at position 6 (header 0, cameras 1 to 3, cloud 4, kit header
            // 5), so 6 − 2 − 4 = 0 is even and takes the left column, and position 7 gives 1, the
            // right column.
            val indexOfFirstCamera =
                when {
                    deviceList.isEmpty() && !bannerVisible -> 1
                    else -> deviceList.size
                } + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) +
                        if (!bannerVisible && CloudRepository.getInstance().shouldShowNewCloud()) 1 else 0
            when (adapter.getItemViewType(itemPosition)) {
                cameraItemType -> {
                    val index = itemPosition - 2 - indexOfFirstCamera
                    when {
                        index % 2 == 0 -> {
                            // 第一小层
                            outRect.left = spacingEdge
                            outRect.right = spacingGap
                            outRect.top = spacingGap
                            outRect.bottom = spacingGap
                        }
                        else -> {
                            // 第二小层
                            outRect.left = spacingGap
                            outRect.right = spacingEdge
                            outRect.top = spacingGap
                            outRect.bottom = spacingGap
                        }
                    }
                }
            }
        }
    }

    /**
     * Row types, as onBindViewData labels them: 0 camera header, 1 kit header, 2 and 3 tutorials,
     * 4 camera, 5 kit, 6 banner card, 7 cloud card, 8 video ad. Every count and type is derived
     * from the fragment's shared fields, so any change to those fields needs notifyDataSetChanged.
     */
    inner class DeviceListAdapter : BaseRecyclerAdapter(
        R.layout.item_device_header
    ) {

        override fun getItemCount(): Int {
            // With deviceList of 3, bannerVisible false, shouldShowNewCloud true, kitList of
            // 4 not yet loaded and a banner present, the count is (3 + 1) + 2 + 4 + 1 = 11.
            val size = when {
                // 摄像机
                deviceList.isEmpty() -> {
                    // When bannerVisible is set, the device block adds no rows at all, whether
                    // deviceList is empty or not.
                    if (!bannerVisible) {
                        // 空态摄像机item（ipc list item 大小显示的时候，这个就从为空消失）
                        1 + if (CloudRepository.getInstance().shouldShowNewCloud()) 1 else 0
                    } else {
                        0
                    }
                }
                else -> {
                    if (!bannerVisible) {
                        deviceList.size + if (CloudRepository.getInstance().shouldShowNewCloud()) 1 else 0
                    } else {
                        0
                    }
                }
            } + 2 + when {
                // An empty kitList still takes one row until isExpanded. After loading, this
                // block adds nothing.
                kitList.isEmpty() -> {
                    if (!isExpanded) 1 else 0
                }
                else -> {
                    if (!isExpanded) kitList.size else 0
                }
            } + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1
            return size
        }

        override fun getItemData(position: Int): Any {
            return when (getItemViewType(position)) {
                // Example: with a banner, position 2 reads deviceList[0] and position 4 reads
                // deviceList[2].
                4 -> {
                    deviceList[position - 1 - if (bannerItems.isEmpty() && bannerItem == null) 0 else 1]
                }
                5 -> {
                    var adapterPosition = position - 2
                    val previousCount =
                        (if (deviceList.isEmpty()) {
                            if (!bannerVisible) 1 else 0
                        } else {
                            if (!bannerVisible) deviceList.size else 0
                        }) + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) +
                                if (!bannerVisible && CloudRepository.getInstance()
                                        .shouldShowNewCloud()
                                ) 1 else 0
                    // With deviceList of 3, bannerVisible false, a banner present and
                    // shouldShowNewCloud true, previousCount is 3 + 1 + 1 = 5, so position 7 gives
                    // adapterPosition 5 and reads kitList[0]. The positions before it hold the
                    // banner, type 0, three devices, type 7 and type 1.
                    kitList[adapterPosition - previousCount]
                }
                else -> {
                    super.getItemData(position)
                }
            }
        }

        @SuppressLint("CheckResult")
        private fun runOnIoThread(description: String) {
            Schedulers.io().scheduleDirect(FreezeResetTask(description))
        }

        /**
         * Rows run in this order: an optional banner at position 0 (type 8 when bannerItem is set,
         * otherwise type 6 when bannerItems has entries), then a type 0 row, then type 4 device
         * rows or one type 2 row for an empty deviceList, then type 7 when shouldShowNewCloud,
         * then a type 1 row, then type 3 or type 5 rows until isExpanded. Every branch adds the same
         * 0-or-1 banner offset, so this method, getItemCount, getItemData and SpacingDecoration
         * must change together.
         */
        override fun getItemViewType(position: Int): Int {
            return with(position) {
                when {
                    // 8 banner
                    this == 0 -> {
                        when {
                            bannerItem == null -> {
                                when {
                                    bannerItems.isNotEmpty() -> 6
                                    else -> 0
                                }
                            }
                            else -> 8
                        }
                    }
                    // Without a banner, row 1 follows the camera header: it is the kit header when
                    // cameras are folded, the camera tutorial when there are none, and the first
                    // camera otherwise. With a banner, row 1 is the camera header.
                    this == 1 -> {
                        when {
                            bannerItems.isEmpty() && bannerItem == null -> {
                                when {
                                    bannerVisible -> {
                                        1
                                    }
                                    deviceList.isEmpty() -> {
                                        2
                                    }
                                    else -> {
                                        4
                                    }
                                }
                            }
                            else -> 0
                        }
                    }
                    // From row 2 on, an empty deviceList, whether truly empty or emptied by
                    // folding, leads here.
                    deviceList.isEmpty() -> {
                        when {
                            bannerVisible -> {
                                when {
                                    kitList.isEmpty() -> when {
                                        // When bannerVisible is set, the row at banner offset +
                                        // 1 is type 1. Other rows are type 3 or 5 before isExpanded
                                        // and type 1 after.
                                        !isExpanded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 3
                                        else -> 1
                                    }
                                    else -> when {
                                        !isExpanded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 5
                                        else -> 1
                                    }
                                }
                            }
                            kitList.isEmpty() -> {
                                when {
                                    isExpanded -> {
                                        when {
                                            // With no cameras, the row at banner offset + 1 is the
                                            // camera tutorial, and offset + 2 is the cloud card
                                            // or, without it, the kit header.
                                            this == (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 2
                                            this == 2 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                1
                                            }
                                        }
                                    }
                                    else -> {
                                        when {
                                            this == (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 2
                                            this == 2 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                when {
                                                    // With shouldShowNewCloud, the row right after type
                                                    // 7 is type 1. Every later row until isExpanded is
                                                    // type 3.
                                                    this == 3 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) && CloudRepository.getInstance()
                                                        .shouldShowNewCloud() -> 1
                                                    else -> 3
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                                when {
                                    isExpanded -> {
                                        when {
                                            this == (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 2
                                            this == 2 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                1
                                            }
                                        }
                                    }
                                    else -> {
                                        when {
                                            this == (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 2
                                            this == 2 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                when {
                                                    this == 3 + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) && CloudRepository.getInstance()
                                                        .shouldShowNewCloud() -> 1
                                                    else -> 5
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        when {
                            bannerVisible -> {
                                when {
                                    kitList.isEmpty() -> {
                                        when {
                                            !isExpanded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 3
                                            else -> 1
                                        }
                                    }
                                    else -> {
                                        when {
                                            !isExpanded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 5
                                            else -> 1
                                        }
                                    }
                                }
                            }
                            kitList.isEmpty() -> {
                                when {
                                    isExpanded -> {
                                        when {
                                            // Example without a banner, with three cameras and no
                                            // cloud card: rows 1 to 3 are cameras, row 4 is the
                                            // kit header and later rows are kits. With the cloud
                                            // card, row 4 is type 7 and row 5 the kit header.
                                            this in (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1)..deviceList.size + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 4
                                            this == deviceList.size + (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                1
                                            }
                                        }

                                    }
                                    else -> {
                                        when {
                                            this in (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1)..deviceList.size + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 4
                                            this == deviceList.size + (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                when {
                                                    this == deviceList.size + (2 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) && CloudRepository.getInstance()
                                                        .shouldShowNewCloud() -> 1
                                                    else -> 3
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else -> {
                                when {
                                    isExpanded -> {
                                        when {
                                            this in (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1)..deviceList.size + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 4
                                            this == deviceList.size + (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                1
                                            }
                                        }
                                    }
                                    else -> {
                                        when {
                                            this in (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1)..deviceList.size + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> 4
                                            this == deviceList.size + (1 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) -> {
                                                when {
                                                    CloudRepository.getInstance().shouldShowNewCloud() -> 7
                                                    else -> 1
                                                }
                                            }
                                            else -> {
                                                when {
                                                    this == deviceList.size + (2 + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) && CloudRepository.getInstance()
                                                        .shouldShowNewCloud() -> 1
                                                    else -> 5
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Kit items take one of the two columns and all other rows the full width. The lookup is
         * installed only when the layout manager is a GridLayoutManager.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val lm = recyclerView.layoutManager
            if (lm is GridLayoutManager) {
                lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val itemViewType = getItemViewType(position)
                        return when (itemViewType) {
                            5 -> {
                                1
                            }
                            else -> {
                                2
                            }
                        }
                    }
                })
            }
        }
        /**
         * Types 2 and 3 share item_help_tutor; type 0 and any unknown type use the base adapter's
         * holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_kit_header, parent, false))
                2, 3 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_help_tutor, parent, false))
                4 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_camera_list, parent, false))
                5 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_kit_list, parent, false))
                6 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ad_card, parent, false))
                7 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_cloud_card, parent, false))
                8 -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ad_video, parent, false))
                else -> super.onCreateViewHolder(parent, viewType)
            }
        }

        override fun onBindViewData(holder: ViewHolder, position: Int) {
            // Binding is skipped entirely while the fragment is detached, because several branches
            // need resources and the activity.
            if (isAdded && activity != null) {
                AntsLog.D("fragment attached")
                when (getItemViewType(position)) {
                    // camera header
                    0 -> {
                        holder.getTextView(R.id.tvCount).text = DeviceManager.getInstance().onlineDeviceRatio
                        val tvName = holder.getTextView(R.id.tvName)
                        tvName.text = getString(R.string.system_camera)
                        holder.getView<View>(R.id.ivMutiPlayer).setOnClickListener(this@DeviceListFragment)
                        val fold = if (bannerVisible) arrowFoldDrawable else arrowExpandDrawable
                        tvName.setCompoundDrawablesWithIntrinsicBounds(fold,null,null,null)
                    }
                    // kit header
                    1 -> {
                        // A kit header right after the camera header gets an 8dp top margin on its
                        // name.
                        if (getItemViewType(position - 1) == 0) {
                            val params = holder.getTextView(R.id.tvName).layoutParams as RelativeLayout.LayoutParams
                            params.topMargin = DisplayUtil.dpToPx(8f)
                        }
                        holder.getTextView(R.id.tvCount).text = DeviceManager.getInstance().deviceStatusText
                        val tvName = holder.getTextView(R.id.tvName)
                        tvName.text = getString(R.string.system_group_smartkits)
                        val fold = if (isExpanded) arrowFoldDrawable else arrowExpandDrawable
                        tvName.setCompoundDrawablesWithIntrinsicBounds(fold,null,null,null)
                        val deviceList = DeviceManager.getInstance().deviceListCopy
                        val kitDevice = deviceList.find { it.isN30() || it.isN10() || it.isN20() }
                        // With no N30, N10 or N20 device, the kit header row collapses to 0x0 and
                        // the sticky kit header and its title are hidden, though the row is still
                        // counted.
                        if (kitDevice == null) {
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                            kitHeadText!!.visibility = View.GONE
                            requireView().findViewById<View>(R.id.rlKitHeader).visibility = View.GONE
                        } else {
                            // A kit device added since: the row takes its size again and the
                            // sticky header its name (the refresh sets the header's own visibility).
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                            kitHeadText!!.visibility = View.VISIBLE
                        }
                    }
                    // camera tutorial
                    2 -> {
                        val tvTitle = holder.getTextView(R.id.tvTitle)
                        tvTitle.text = getString(R.string.system_camera)
                        holder.getImageView(R.id.ivCover).setImageResource(R.drawable.ic_camera_tutor)
                    }
                    // kit tutorial
                    3 -> {
                        val tvTitle = holder.getTextView(R.id.tvTitle)
                        tvTitle.text = getString(R.string.guide_demoVideo_title)
                        holder.getImageView(R.id.ivCover).setImageResource(R.drawable.ic_kit_tutor)
                        val deviceList = DeviceManager.getInstance().deviceListCopy
                        val kitDevice = deviceList.find { it.isN30() || it.isN10() || it.isN20() }
                        // This applies the same kit-device check as the kit header: without any
                        // N10, N20 or N30 device, the tutorial row collapses to 0x0 instead of
                        // being removed, and takes its size again once there is one.
                        if (kitDevice == null) {
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                        } else {
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                        }
                    }
                    // camera item
                    4 -> {
                        try {
                            val deviceInfo: DeviceInfo = getItemData(position) as DeviceInfo
                            // The last camera before the kit header loses its bottom margin.
                            if (getItemViewType(position + 1) == 1) {
                                val params =
                                    holder.itemView.layoutParams as GridLayoutManager.LayoutParams
                                params.bottomMargin = 0
                            }
                            val cameraNameTV: TextView = holder.getTextView(R.id.tvName)
                            cameraNameTV.text = deviceInfo.nickName
                            val mCloudManager = CloudRepository.getInstance()
                            val mDeviceCloudInfo = mCloudManager.getDeviceCloudInfo(deviceInfo.uid)
                            val freeCloudInfo = mCloudManager.getFreeCloudInfo(deviceInfo.uid)
                            // Owned cameras (shareType not 1) always show the cloud icon, with the
                            // dot variant when the service is off but a free trial should be
                            // activated. Shared cameras show it only when viewing is allowed and
                            // the service is on or videos exist; otherwise it is INVISIBLE, so the
                            // row keeps its layout. Shared cameras also show who shared them.
                            if (deviceInfo.shareType != 1) {
                                if (mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()) {
                                    holder.getImageView(R.id.ivCameraCloud)
                                        .setImageResource(R.drawable.ic_camera_list_cloud)
                                } else if (freeCloudInfo != null && freeCloudInfo.shouldActive()) {
                                    holder.getImageView(R.id.ivCameraCloud)
                                        .setImageResource(R.drawable.ic_camera_list_cloud_dot)
                                } else {
                                    holder.getImageView(R.id.ivCameraCloud)
                                        .setImageResource(R.drawable.ic_camera_list_cloud)
                                }
                                holder.getImageView(R.id.ivCameraCloud).visibility = View.VISIBLE
                                holder.getTextView(R.id.tvShare).visibility = View.GONE
                            } else {
                                holder.getImageView(R.id.ivCameraCloud)
                                    .setImageResource(R.drawable.ic_camera_list_cloud)
                                holder.getImageView(R.id.ivCameraCloud)
                                    .apply {
                                        visibility = if (deviceInfo.canViewCloud() && mDeviceCloudInfo != null
                                            && (mDeviceCloudInfo.isInService() || mDeviceCloudInfo.hasVideo())) View.VISIBLE else View.INVISIBLE
                                    }

                                val shareByTxt = String.format(getString(R.string.share_sharedBy), deviceInfo.shareUserName)
                                holder.getTextView(R.id.tvShare).text = shareByTxt
                                holder.getTextView(R.id.tvShare).visibility = View.VISIBLE
                            }
                            // The selected state marks an active service or stored videos, for
                            // owned and shared cameras alike.
                            holder.getImageView(R.id.ivCameraCloud).isSelected =
                                (mDeviceCloudInfo != null && (mDeviceCloudInfo.isInService() || mDeviceCloudInfo.hasVideo()))
                            holder.getImageView(R.id.ivCameraAlerts).isSelected =
                                AlertHelper.isAlertOn(deviceInfo.uid)
                            // Toggles this camera's alert and shows the new state on the icon. It
                            // then asks MainActivity to refresh alerts, stores the camera's did
                            // for the alert tab and switches to that tab.
                            holder.getImageView(R.id.ivCameraAlerts).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    activity?.run {
                                        AlertHelper.toggleAlert(deviceInfo.uid)
                                        holder.getImageView(R.id.ivCameraAlerts).isSelected = AlertHelper.isAlertOn(deviceInfo.uid)
                                        val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                        mainActivity!!.refreshAlerts()
                                        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", deviceInfo.did)
                                        mainActivity.selectTab(R.id.rbAlertTab)
                                    }
                                }
                            })
                            // An N10 opens gateway settings; other cameras open the owner or
                            // shared settings screen, both of which ask for the PIN.
                            holder.getImageView(R.id.ivCameraSetting).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    StatisticHelper.trackClickEvent(this@DeviceListFragment.activity, StatisticHelper.ClickEvent.CAMERA_LIST_SETTING)
                                    val intent = Intent()
                                    intent.putExtra("uid", deviceInfo.uid)
                                    if (deviceInfo.isN10()) {
                                        intent.setClass(this@DeviceListFragment.activity!!, GatewaySettingActivity::class.java)
                                    } else if (deviceInfo.shareType != 1) {
                                        intent.putExtra("is_need_pin_code", true)
                                        intent.setClass(this@DeviceListFragment.activity!!, CameraSettingActivity::class.java)
                                    } else {
                                        intent.putExtra("is_need_pin_code", true)
                                        intent.setClass(this@DeviceListFragment.activity!!, CameraSharedSettingActivity::class.java)
                                    }
                                    startActivity(intent)
                                }
                            })
                            // Ignored unless the host is MainActivity. With an active service, the
                            // cloud tab opens for this camera. Otherwise a pending free trial is
                            // activated, or a free plan is claimed, and only when neither applies
                            // does the cloud tab open.
                            holder.getImageView(R.id.ivCameraCloud).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    if (this@DeviceListFragment.activity == null || this@DeviceListFragment.activity !is MainActivity) return
                                    StatisticHelper.trackClickEvent(this@DeviceListFragment.activity, StatisticHelper.ClickEvent.CAMERA_LIST_CLOUD)

                                    if(mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()){
                                        val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                        mainActivity!!.onDeviceSelected(deviceInfo)
                                        mainActivity.selectTab(R.id.rbCloudTab)
                                    }else{ //试用服务
                                        if(deviceInfo.hasCloud() && freeCloudInfo != null && freeCloudInfo.shouldActive()){
                                            CloudRepository.getInstance().activateFreeCloud(deviceInfo.uid,deviceInfo.nickName)
                                        }else if(deviceInfo.hasCloud() && CloudRepository.getInstance().canClaimFreeCloud()){
                                            CloudRepository.getInstance().claimFreeCloud()
                                        }else{
                                            val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                            mainActivity!!.onDeviceSelected(deviceInfo)
                                            mainActivity.selectTab(R.id.rbCloudTab)
                                        }
                                    }
                                }
                            })
                            // The newly added camera bounces in once. The marker is cleared first,
                            // so later binds don't replay the bounce; the row drops from one row
                            // height above into place over 1000 ms.
                            if (deviceInfo === DeviceManager.getInstance().newlyAddedDevice) {
                                DeviceManager.getInstance().newlyAddedDevice = null
                                val view: View = holder.itemView
                                val animator = ObjectAnimator.ofFloat(
                                    view, "translationY",
                                    -view.measuredHeight * 1.0f, 0f
                                )
                                animator.setDuration(1000L)
                                animator.interpolator = BounceInterpolator()
                                animator.start()
                            }
                            val saveCoverPath = deviceInfo.getSaveCoverPath()
                            val tempCoverPath = deviceInfo.getTempCoverPath()
                            val coverFile = File(saveCoverPath)
                            val tempCoverFile = File(tempCoverPath)
                            val coverImageView: ImageView? = holder.getImageView(R.id.ivCover)
                            // Cameras with pinCodeState 1 show the blurred temp cover, or a
                            // blurred default. Others show the saved cover, or a default, and
                            // request a fresh cover on every bind.
                            if (deviceInfo.pinCodeState == 1) {
                                ImageLoader.loadImage(
                                    this@DeviceListFragment.context,
                                    if (!tempCoverFile.exists()) R.drawable.img_camera_blur_pic_def else "file://$tempCoverPath",
                                    coverImageView,
                                    R.drawable.img_camera_blur_pic_def
                                )
                            } else {
                                ImageLoader.loadImage(
                                    this@DeviceListFragment.context,
                                    if (!coverFile.exists()) R.drawable.img_camera_pic_def_no_radius else "file://$saveCoverPath",
                                    coverImageView,
                                    R.drawable.img_camera_pic_def_no_radius
                                )
                                getCoverBitmapByNet2File(deviceInfo.uid)
                            }
                            if (deviceInfo.isOnlineWithParent()) {
                                holder.getView<View>(R.id.rlOffline).visibility = View.GONE
                                if (deviceInfo.pinCodeState == 1) {
                                    holder.getView<View>(R.id.llPincode).visibility =
                                        View.VISIBLE
                                    holder.getView<View>(R.id.cameraMask).visibility = View.GONE
                                } else {
                                    holder.getView<View>(R.id.llPincode).visibility = View.GONE
                                    holder.getView<View>(R.id.cameraMask).visibility = View.VISIBLE
                                }
                            } else {
                                holder.getView<View>(R.id.cameraMask).visibility = View.GONE
                                holder.getView<View>(R.id.llPincode).visibility = View.GONE
                                holder.getView<View>(R.id.rlOffline).visibility = View.VISIBLE
                                val cameraOfflineTime: String
                                // Offline label examples: a last-seen time in the future shows the
                                // time five minutes before now; a time earlier today shows hour
                                // and minute; an older time shows the full date. An unknown time,
                                // or −1, shows the plain offline hint.
                                if (!deviceInfo.isOfflineTimeUnknown() && deviceInfo.lastSeenTime != -1L) {
                                    val offlineTime = deviceInfo.getLastSeenTime()
                                    val currentTime = System.currentTimeMillis()
                                    cameraOfflineTime = when {
                                        offlineTime >= currentTime -> DateUtil.formatToHourMinute(currentTime - 5 * 60 * 1000)
                                        offlineTime >= DateUtil.getTodayStartTime() -> DateUtil.formatToHourMinute(offlineTime)
                                        else -> DateUtil.formatToYearMonthDayHourMinute(offlineTime)
                                    }
                                    holder.getTextView(R.id.tvCameraStatusOffline).text =
                                        getString(R.string.camera_offlineTime) + " " + cameraOfflineTime
                                } else {
                                    holder.getTextView(R.id.tvCameraStatusOffline).setText(R.string.camera_hint_offline)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // kit item
                    5 -> {
                        try {
                            val deviceInfo: DeviceInfo = getItemData(position) as DeviceInfo
                            holder.getTextView(R.id.tvName).text = deviceInfo.nickName
                            holder.getImageView(R.id.ivKit).setImageResource(
                                if (deviceInfo.isN10()) R.drawable.ic_n10 else if (deviceInfo.isN20()) R.drawable.ic_n20 else R.drawable.ic_n30
                            )
                            // A gateway's row has the settings icon that opens GatewaySettingActivity
                            // for an N10, as a camera row's does.
                            holder.getImageView(R.id.ivKitSetting).visibility = if (deviceInfo.isN10()) View.VISIBLE else View.GONE
                            holder.getImageView(R.id.ivKitSetting).setOnClickListener {
                                startActivity(Intent(activity, GatewaySettingActivity::class.java).putExtra("uid", deviceInfo.uid))
                            }
                            // N10 rows show only an online or offline tag. Other kits show state
                            // and time text when online with their parent, and only the offline
                            // tag otherwise.
                            if (deviceInfo.isN10()) {
                                holder.getTextView(R.id.tvN10State).apply {
                                    visibility = View.VISIBLE
                                    if (deviceInfo.online) {
                                        text = getString(R.string.system_tag_online)
                                        setTextColor(resources.getColor(R.color.color_00BAAD))
                                    } else {
                                        text = getString(R.string.system_tag_offline)
                                        setTextColor(resources.getColor(R.color.color_BEBFC3))
                                    }
                                }
                                holder.getTextView(R.id.tvState).apply { visibility = View.GONE }
                                holder.getTextView(R.id.tvTime).apply { visibility = View.GONE }
                            } else {
                                if (deviceInfo.isOnlineWithParent()) {
                                    holder.getTextView(R.id.tvN10State)
                                        .apply { visibility = View.GONE }
                                    holder.getTextView(R.id.tvState).apply {
                                        visibility = View.VISIBLE
                                        text = deviceInfo.getStateText(activity)
                                    }
                                    holder.getTextView(R.id.tvTime).apply {
                                        visibility = View.VISIBLE
                                        text = deviceInfo.getTimeText(context)
                                    }
                                } else {
                                    holder.getTextView(R.id.tvState)
                                        .apply { visibility = View.GONE }
                                    holder.getTextView(R.id.tvTime).apply { visibility = View.GONE }
                                    holder.getTextView(R.id.tvN10State).apply {
                                        visibility = View.VISIBLE
                                        text = getString(R.string.system_tag_offline)
                                        setTextColor(getResources().getColor(R.color.color_BEBFC3))
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // banner card
                    6 -> {
                        // The banner view is captured on each bind but set up only while it has no
                        // list; later lists arrive through setBannerList in loadBanners.
                        bannerView = holder.getView(R.id.bannerView)
                        if (bannerView?.bannerInfoList == null) {
                            bannerView?.setupBanner(bannerItems)
                            bannerView?.setOnPagerItemClickListener(object : BannerView.OnPagerItemClickListener {
                                override fun onItemClick(view: View?, position: Int, model: BannerView.BannerItem?) {
                                    if (bannerDetailInfo?.getTopBanner() != null && !bannerDetailInfo!!.getTopBanner()!!.isEmpty()) {
                                        // Unless there is exactly one banner, the pager position
                                        // is one ahead of the top-banner index and is shifted
                                        // back, clamped at 0, so position 1 reads index 0. With
                                        // one banner, the position is used as it is.
                                        var index = position
                                        if (bannerItems.size != 1) {
                                            index = position - 1
                                        }
                                        if (index < 0) {
                                            index = 0
                                        }
                                        BannerDeviceDao.handleBannerClick(
                                            scopeProvider,
                                            activity,
                                            bannerDetailInfo?.getTopBanner()?.get(index)
                                        )
                                    }
                                }
                            })
                        }
                    }
                    // cloud card
                    7 -> {
                        // Sets up the unlock hint and the tip position, but the row is always
                        // hidden and sized 0x0, so it takes no space.
                        if (CloudRepository.getInstance().isUnlockAvailable()) {
                            holder.getTextView(R.id.tvUnlock).visibility = View.VISIBLE;
                        } else {
                            holder.getTextView(R.id.tvUnlock).visibility = View.GONE;
                        }
                        val tvTip = holder.getTextView(R.id.tvCloudTip)
                        val params = tvTip.layoutParams as RelativeLayout.LayoutParams
                        params.removeRule(RelativeLayout.BELOW)
                        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE)
                        holder.itemView.apply { visibility = View.GONE }
                        holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                    }
                    // video ad
                    8 -> {
                        // Nothing binds without bannerItem. The close button releases the player
                        // and stores false under the video URL key.
                        if (bannerItem == null) return
                        videoView = holder.getView(R.id.videoView)
                        holder.getImageView(R.id.ivClose).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View?) {
                                videoView?.release(true)
                                PreferenceHelper.getInstance().putBoolean(bannerItem!!.videoUrl, false)
                            }
                        })
                        videoView?.setOnClickListener(bannerClickListener)
                        // A playback error, like finished playback below, sets bannerLocked and
                        // redraws, so the row switches to the cover with its controls.
                        videoView?.setOnErrorListener(object : IMediaPlayer.OnErrorListener{
                            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                                AntsLog.E("play error")
                                bannerLocked = true
                                notifyDataSetChanged()
                                return true
                            }
                        })
                        holder.getImageView(R.id.ivCover).setOnClickListener(bannerClickListener)
                        holder.getImageView(R.id.ic_play).setOnClickListener(bannerClickListener)
                        holder.getImageView(R.id.ivCover).let {
                            ImageLoader.loadUrl(it.context,bannerItem!!.imageUrl,it,R.drawable.img_camera_pic_def_no_radius)
                        }
                        if (bannerLocked) {
                            videoView?.release(true)
                            holder.getView<View>(R.id.videoRelative).visibility = View.GONE
                            holder.getView<View>(R.id.rlControl).visibility = View.VISIBLE

                        } else {
                            holder.getView<View>(R.id.rlControl).visibility = View.GONE
                            holder.getView<View>(R.id.videoRelative).visibility = View.VISIBLE
                            // A player that is already playing is left alone, so rebinding doesn't
                            // restart it. Otherwise the old player is released, the URL is loaded,
                            // and the sound is muted once the player is prepared.
                            if (videoView!!.isPlaying) {
                                return
                            } else {
                                videoView?.release(true)
                                videoView?.setVideoPath(bannerItem!!.videoUrl)
                                videoView?.requestFocus()
                                videoView?.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener{
                                    override fun onPrepared(player: IMediaPlayer) {
                                        videoView?.setMute(true)
                                    }
                                })
                                updateKitHeaderVisibility()
                                videoView?.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener{
                                    override fun onCompletion(player: IMediaPlayer) {
                                        bannerLocked = true
                                        notifyDataSetChanged()
                                    }
                                })
                            }
                        }
                    }
                    else -> {
                    }
                }
            }else{
                AntsLog.D("fragment not attached!!!")
            }
        }
    }
    /**
     * The scene the account is in (SceneDialogFragment2's mode codes): Away is the arm mode, Home
     * the disarm mode, as the scene event shows them.
     */
    private fun setCurrentScene(scene: Int) {
        currentScene = scene
        // currentScene is kept even without a view, so a later refresh uses it; the buttons are
        // touched only while the view exists.
        if (view == null) return
        rlArmed.isSelected = scene == SceneDialogFragment2.getArmMode()
        tvArmed.setCompoundDrawablesWithIntrinsicBounds(if (rlArmed.isSelected)
            R.drawable.icon_scene_away_nor else R.drawable.icon_scene_away_pre, 0, 0, 0)
        rlDisarmed.isSelected = scene == SceneDialogFragment2.getDisarmMode()
        tvDisarmed.setCompoundDrawablesWithIntrinsicBounds(if (rlDisarmed.isSelected)
            R.drawable.icon_scene_home_nor else R.drawable.icon_scene_home_pre, 0, 0, 0)
    }

    /**
     * A baby-service change: the reminders are chosen again, and the sticky kit header shows or
     * follows the list's scroll position.
     */
    private fun setKitHeaderVisible(visible: Boolean) {
        if (view == null) return
        updateReminderVisibility()
        if (visible) {
            rlKitHeader.visibility = View.VISIBLE
        } else {
            updateKitHeaderVisibility()
        }
    }

    /**
     * Fetches the camera's last picture from the cloud into its cover file; the list is redrawn
     * when the picture changed (DevicePicEvent).
     */
    private fun getCoverBitmapByNet2File(uid: String) {
        DeviceManager.getInstance().fetchCoverToFile(uid)
    }

    /**
     * Runnable that only writes its description to the log.
     */
    private class FreezeResetTask(private val description: String) : Runnable {
        override fun run() {
            AntsLog.d("DeviceListFragment", "reset: $description")
        }
    }

    /**
     * Shared by all instances. cloudReminderDismissed is set when the cloud strip is closed and
     * keeps the strip hidden; pendingAlertRefresh is consumed by updateHeader's alert branch.
     */
    companion object {
        private var cloudReminderDismissed = false
        private var pendingAlertRefresh = false
    }
}

