package com.dorvania.yicamera.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.base.AppActivityManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.VersionInfo
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.BannerDeviceDao
import com.dorvania.yicamera.db.DevicesManager
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.util.MarketUtil
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.uber.autodispose.autoDisposable
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.manager.BannerManager
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_main_devices_list.*
import org.json.JSONObject

class DeviceListFragment : BaseFragment(),
    RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.ConnectionListener,
    View.OnClickListener {

    private var bannerView: BannerView? = null

    private var isExpanded: Boolean = false

    private lateinit var foldDrawable: Drawable

    private lateinit var expandDrawable: Drawable

    private lateinit var tvCameraHead: TextView
    private lateinit var tvCameraCount: TextView
    private lateinit var tvKitHead: TextView
    private lateinit var tvKitCount: TextView
    private lateinit var gridLayoutManager: GridLayoutManager

    private val keyword: String = ""

    private val allDevices = ArrayList<DeviceInfo>()

    private val kitList = ArrayList<DeviceInfo>()

    private lateinit var bannerItems: ArrayList<BannerView.BannerItem>
    private val adapter = DeviceListAdapter()

    private var clickListener: View.OnClickListener? = null

    private var deviceWarningFragment: DeviceWarningFragment? = null

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Only connectivity changes are handled. Network status is refreshed before
            // connectivity state.
            if (ConnectivityManager.CONNECTIVITY_ACTION == action) {
                refreshNetworkStatus()
                refreshConnectivityState()
            }
        }
    }

    /**
     * This throws if the fragment is not attached to a MainActivity.
     */
    private fun hideActivitySceneTip() {
        (activity as MainActivity).hideSceneSettingTip()
    }

    /**
     * An expanded list is collapsed; otherwise the list is moved and the app bar collapses with
     * animation.
     */
    private fun resetListPosition() {
        if (isExpanded) {
            collapseList()
        } else {
            rvDeviceList.u1(adapter.itemCount)
            appBar.setExpanded(false, true)
        }
    }

    // Asks the server for the app version and offers the update dialog once.
    private fun checkAppUpdate() {
        // getPackageInfo can throw NameNotFoundException and context!! throws when detached;
        // either is only logged.
        try {
            val packageName = context!!.packageName
            val packageManager = context!!.packageManager
            // The response is parsed on the io scheduler, and the dialog is shown on the main
            // thread.
            CloudApi.getAppVersion(
                packageName,
                packageManager.getPackageInfo(context!!.packageName, 0).versionName
            )
                .observeOn(Schedulers.io())
                .map { response -> VersionInfo.parse(response) }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(scopeProvider)
                .subscribe(object : ResultObserver<VersionInfo>() {
                    override fun onNext(appInfo: VersionInfo) {
                        // Nothing in this class clears the flag, so once one dialog has been
                        // shown, later version responses show none.
                        if (!isReleaseDialogShowing) {
                            isReleaseDialogShowing = true
                            helper.showConfirmDialog(
                                getString(R.string.update_releaseNote),
                                appInfo.releaseNote,
                                0,
                                getString(R.string.update_update),
                                false,
                                object : DialogButtonListener {
                                    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
                                        MarketUtil.openAppMarket(context, context!!.packageName, "")
                                        // Accepting the update opens the store page and then exits
                                        // the whole app.
                                        AppActivityManager.getInstance().exit(context)
                                    }

                                    // The left button only closes the dialog and the app keeps
                                    // running.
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

    private fun loadBanners() {
        BannerManager.getInstance().loadBannerInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(scopeProvider)
            .subscribe(object : ResultObserver<BannerDetailInfo>() {
                override fun onNext(t: BannerDetailInfo) {
                    // Cleared first so that a repeated load replaces the items instead of
                    // appending. bannerItems must be initialized before this runs.
                    bannerItems.clear()
                    bannerDetailInfo = t
                    bannerItems.addAll(BannerDeviceDao.getInstance().getBannerItems(t))
                    // Only the first window entry is shown. A null or empty list shows none.
                    if (t.window != null && t.window.size != 0) {
                        showBannerWindow(t.window[0])
                    }
                    Log.i("TAG", "bannerInfoList:" + bannerItems.size)
                    if (bannerView != null) {
                        bannerView?.setBannerList(bannerItems)
                    }
                    // The adapter is refreshed even when bannerView is null.
                    adapter.notifyDataSetChanged()
                }
            })
    }

    private fun loadDevices() {
        showLoading()
        DevicesManager.getInstance().syncDeviceList()
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(scopeProvider)
            .subscribe(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    // The loading indicator is dismissed on both success and error, so it never
                    // stays up after a finished sync.
                    dismissLoading()
                    // The JSON result is not read; the list is rebuilt from DevicesManager.
                    refreshDeviceList()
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
     * DevicesManager.
     */
    fun refreshView() {
        if (RegionFlags.isDefaultEnabled) {
            updateHeader()
        } else {
            rlCameraHeader.visibility = View.GONE
            flHeader.visibility = View.GONE
            rlAlertTitle.visibility = View.GONE
            // Without the default region flag the camera, header and alert blocks are hidden and
            // the item_main_header layout is added to the toolbar instead.
            val headView = LayoutInflater.from(context).inflate(R.layout.item_main_header, null)
            toolbar.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            toolbar.addView(headView)
            headView.findViewById<View>(R.id.ivAddCameraGreen).setOnClickListener(this)
        }


        // Both lists are cleared before refilling so repeated calls do not duplicate entries.
        allDevices.clear()
        kitList.clear()

        allDevices.addAll(DevicesManager.getInstance().mainDevices)

        // With the default region flag every sub-device is kept; otherwise region-hidden and
        // linked devices are dropped. && binds tighter than ||.
        kitList.addAll(
            DevicesManager.getInstance().subDevices.filter { deviceInfo: DeviceInfo ->
                RegionFlags.isDefaultEnabled || !deviceInfo.isRegionHidden && !deviceInfo.isLinkedDevice
            }
        )


        // The kit header shows the device status text, and the camera header shows the online
        // ratio.
        tvKitCount.text = DevicesManager.getInstance().deviceStatusText
        tvCameraCount.text = DevicesManager.getInstance().onlineDeviceRatio


        tvCameraHead.text = getString(R.string.system_camera)
        tvKitHead.text = getString(R.string.system_group_smartkits)
        adapter.notifyDataSetChanged()

        refreshListLayout()

        // Cove views are only shown while the service is active; otherwise both cove layouts are
        // hidden.
        if (DevicesManager.getInstance().isCoveServiceActive) {
            if (DevicesManager.getInstance().isAlertEnabled) {
                collapsing_toolbar_layout.setBackgroundColor(Color.RED)
                ivAlermStatus.setImageResource(R.drawable.cove_view_alerts)
                layout_cove_alert.visibility = View.VISIBLE
                layout_cove_head.visibility = View.GONE
                tvAlertDeviceName?.text = DevicesManager.getInstance().coveSetting
                rlWelcomeTitle.visibility = View.GONE
                rlAlertTitle.visibility = View.VISIBLE
                rlAlertTitle.requestLayout()
                // The animation is cleared and alpha reset so that a title faded out earlier shows
                // fully again.
                tvAlertTitle.clearAnimation()
                tvAlertTitle.alpha = 1f
                tvAlertTitle.visibility = View.VISIBLE
                tvAlertTitle.requestLayout()
                // The alert title is pushed 62dp down inside its FrameLayout.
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
                when (DevicesManager.getInstance().sceneState) {
                    // Values outside 0–3 match no branch and leave the previous status text and
                    // background.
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
}
