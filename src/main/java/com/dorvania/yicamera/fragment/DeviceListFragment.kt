package com.dorvania.yicamera.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.bean.gson.AdsInfo
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.dorvania.yicamera.devicelist.DeviceListViewModel
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.base.EventBus
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.event.BabyServiceEvent
import com.syvolin.base.event.DetectWarnEvent
import com.syvolin.base.event.RefreshDevicePicEvent
import com.syvolin.base.event.RefreshEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.event.SceneChangedEvent
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.e911.model.AddressSuggestion
import com.syvolin.cloud.e911.model.SelectionState
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.fragment_device_list.*
import org.json.JSONObject

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The receiver reacts only to the connectivity action. Status is refreshed before the
            // change is handled.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                refreshNetworkStatus()
                handleNetworkChange()
            }
        }
    }

    private val keyword = "DeviceListFragment"

    private var contentView: View? = null

    private val deviceList = ArrayList<DeviceInfo>()
    private val kitList = ArrayList<DeviceInfo>()
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private val adapter = DeviceListAdapter()
    /**
     * 180dp is converted to pixels for the current screen density.
     */
    private var bannerHeight = DisplayUtil.dpToPx(180f)
    private var startY = 0f
    private var alertStartOffset = 1f
    private var scaleY = 1f
    private var appBarOffset = 1f
    private var currentScene = SceneDialogFragment2.disarmMode
    private var selectedScene = SceneDialogFragment2.disarmMode
    private var deviceCount = 0

    private var kitHeadText: TextView? = null
    private var tvKitCount: TextView? = null
    private var cameraHeadView: TextView? = null
    private var tvCameraCount: TextView? = null

    private var warnMode: WarnMode? = null
    private var hasAlert = false
    private var popupWindow: PopupWindow? = null
    private var videoView: IjkVideoView? = null
    private var bannerLocked = false

    private var bannerDetailInfo: BannerDetailInfo? = null
    private var bannerItem: BannerView.BannerItem? = null
    private var bannerView: BannerView? = null
    private var launchIntent: Intent? = null
    private var networkReceiver: NetworkChangeReceiver? = null
    private var bannerVisible = false
    private var isExpanded = false
    private var armedDrawable: Drawable? = null
    private var arrowExpandDrawable: Drawable? = null
    private var alarmLayoutHeight: Int = 0
    private var headerHeight: Int = 0
    private var gridLayoutManager: GridLayoutManager? = null
    private lateinit var layoutParams: RelativeLayout.LayoutParams

    // Opens the video of the current banner item in an external player
    private var bannerClickListener = View.OnClickListener {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // startActivity throws ActivityNotFoundException when no app handles video/mp4. The
            // catch keeps a banner click from crashing.
            intent.setDataAndType(Uri.parse(bannerItem!!.url), "video/mp4")
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val deviceListViewModel by lazy {
        // The ViewModel is scoped to the activity, so it is shared with other fragments of that
        // activity. The first access needs the fragment to be attached, or activity!! throws.
        ViewModelProviders.of(activity!!).get(DeviceListViewModel::class.java)
    }

    private val bypassDeviceIds: MutableList<String> = ArrayList()
    /**
     * One row is shown per raw id in bypassDeviceIds. The item count follows that list, so
     * changing the list needs a notify on this adapter.
     */
    private val bypassAdapter = object : BaseRecyclerAdapter(R.layout.item_sensor) {
        override fun getItemCount() = bypassDeviceIds.size

        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            holder?.getTextView(R.id.tvSensor)?.text = bypassDeviceIds[position]
        }
    }

    private var deviceWarningFragment = DeviceWarningFragment()

    private val refreshTask = object : Runnable {
        override fun run() {
            recyclerRefresh.onRefreshComplete()
            refreshView()
        }
    }

    // Reloads the device list, then re-applies the current scene whether or not the request succeeded
    private fun refreshDevicesAndScene() {
        showLoading()
        DevicesManager.getInstance().requestDeviceList()
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    hideProgress()
                    changeScene(currentScene)
                }

                override fun onError(e: Throwable) {
                    // super.onError keeps the base observer's error handling before the progress
                    // is hidden.
                    super.onError(e)
                    hideProgress()
                    changeScene(currentScene)
                }
            })
    }

    private fun observeViewModel() {
        // Each subscription is tied to scopeProvider through AutoDispose, so it is disposed with
        // the fragment's lifecycle scope.
        deviceListViewModel.completionSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            hideProgress()
            refreshView()
            recyclerRefresh.onRefreshComplete()
            // Completion already ends the pull-to-refresh and redraws, so the pending refreshTask
            // is dropped to avoid doing the same work a second time.
            handler.removeCallbacks(refreshTask)
            (activity as MainActivity).onDevicesLoaded()
            // Baby service status is refreshed after every completed device load. Success posts
            // BabyServiceEvent.create(false) whatever the status is, and errors are only printed.
            BabyInfoManager.instance(UserManager.getInstance().user.userAccount).updateBabyServiceStatus()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ status: BabyServiceStatus ->
                    Log.d(keyword, " babyservice status is " + status.toString())
                    EventBus.getInstance().post(BabyServiceEvent.create(false))
                }, { it.printStackTrace() })
            refreshNetworkStatus()
        }

        deviceListViewModel.alertsSubject.`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : ResultObserver<List<AlertInfo>>() {
                override fun onNext(t: List<AlertInfo>) {
                    setAlertDevices(t)
                }
            })

        deviceListViewModel.warnModeSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { mode ->
            if (!RegionFlags.alertEnabled) {
                return@subscribe
            }
            warnMode = mode
            val device: DeviceInfo? = DevicesManager.getInstance().getDeviceByUid(mode.uid)
            // The device name is shown only while DevicesManager is recovering and the uid matches
            // a known device. Otherwise it is hidden and cleared so an old name doesn't linger.
            if (device != null && DevicesManager.getInstance().isRecovering) {
                tvAlertDeviceName.visibility = View.VISIBLE
                tvAlertDeviceName.text = device.nickName
            } else {
                tvAlertDeviceName.visibility = View.GONE
                tvAlertDeviceName.text = ""
            }
        }

        deviceListViewModel.e911InfoSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            refreshCloudStatus()
        }
        deviceListViewModel.e911ChangeSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            E911Manager.handleE911Click((activity as BaseActivity?)!!, null, null, 0)
        }

        deviceListViewModel.errorSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            hideProgress()
            recyclerRefresh.onRefreshComplete()
            // On error the pending refreshTask is cancelled too, so a failed load doesn't trigger
            // a later redraw.
            handler.removeCallbacks(refreshTask)
        }

        deviceListViewModel.eventSubject.`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { event ->
            when (event) {
                is RefreshDevicePicEvent -> {
                    AntsLog.d(keyword, "rxbus call RefreshDevicePicEvent")
                    adapter.notifyDataSetChanged()
                }
                is BabyServiceEvent -> {
                    setKitHeaderVisible(event.status)
                }
                is AddressSuggestion, is SelectionState -> {
                    // A new address suggestion or selection state reloads E911 info, passing
                    // false.
                    deviceListViewModel.loadE911Info(false)
                }
                is RefreshEvent2 -> {
                    startLoading()
                }
                is RefreshEvent -> {
                    refreshView()
                }
                is DetectWarnEvent -> {
                    if (!RegionFlags.alertEnabled) {
                        // This returns from the whole subscribe lambda, so no loading or label
                        // update happens for this event.
                        return@subscribe
                    }
                    startLoading()
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.deviceUid}")
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.subType.toInt()}")
                    AntsLog.d("AlertInfo", "-------DetectWarnEvent \uff1a        it.mTime = ${event.time}")
                    warnMode = WarnMode(event.deviceUid, event.subType.toInt(), event.time)
                    val device: DeviceInfo? = DevicesManager.getInstance().getDeviceByUid(event.deviceUid)
                    // Unlike the warnModeSubject path, a matching device shows its name here
                    // whether or not DevicesManager is recovering.
                    if (device != null) {
                        tvAlertDeviceName.visibility = View.VISIBLE
                        tvAlertDeviceName.text = device.nickName
                    } else {
                        tvAlertDeviceName.visibility = View.GONE
                        tvAlertDeviceName.text = ""
                    }
                    // The warn mode is fetched from the view model only for events not yet
                    // processed. A processed event keeps the WarnMode built above.
                    if (!event.isProcessed) {
                        deviceListViewModel.loadWarnMode(event.deviceUid)
                    }
                }
                is SceneChangedEvent -> {
                    currentScene = event.info.scene
                    // Scene 1 marks Away and scene 0 marks Home. Any other value deselects both. A
                    // selected row gets the _nor icon and an unselected one gets _pre.
                    rlArmed.isSelected = event.info.scene == 1
                    tvArmed.setCompoundDrawablesWithIntrinsicBounds(if (rlArmed.isSelected)
                        R.drawable.icon_scene_away_nor else R.drawable.icon_scene_away_pre, 0, 0, 0)
                    rlDisarmed.isSelected = event.info.scene == 0
                    tvDisarmed.setCompoundDrawablesWithIntrinsicBounds(if (rlDisarmed.isSelected)
                        R.drawable.icon_scene_home_nor else R.drawable.icon_scene_home_pre, 0, 0, 0)
                    // The scene is stored as an int under DEVICE_STATE_SCENE.
                    PreferenceHelper.getInstance().putInt("DEVICE_STATE_SCENE", event.info.scene)
                }
                is AdsInfo -> {
                }
            }
        }
    }

    /**
     * These flags live on the class, so they are shared by every instance and survive fragment
     * recreation for the life of the process.
     */
    companion object {
        private var cloudReminderDismissed = false
        private var pendingAlertRefresh = false
    }
}
