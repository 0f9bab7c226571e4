package com.dorvania.yicamera.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity
import com.dorvania.yicamera.activity.cove.CoveByPassCountActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.AlertInfo
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.config.AdPathHelper
import com.dorvania.yicamera.config.RegionConfig
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.TimeUtil
import com.dorvania.yicamera.view.AnniversaryDialog
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.log.AntsLog

class DeviceListFragment : BaseFragment(),
    RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private val allDevices = ArrayList<DeviceInfo>()
    private var deviceCount = 0
    private var currentScene = 0
    private var deviceStateScene = 0
    private var appBarOffset = 0F
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private var bannerItem:BannerView.BannerItem? = null
    private var bannerDetail:BannerDetailInfo? = null
    private var bannerVisible = false
    private var warnMode: WarnMode? = null
    private var popupWindow: PopupWindow? = null

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the connectivity-change action is handled; both the network status and the
            // connectivity state are refreshed for each such broadcast.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                refreshNetworkStatus(this@DeviceListFragment)
                refreshConnectivityState(this@DeviceListFragment)
            }
        }
    }

    private fun updateHeader() {

        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).u1(0)
        requireView().findViewById<AppBarLayout>(R.id.appBar).p(true, true)

        val deviceManager = DeviceManager.getInstance()

        // The alert header is used only while the device manager reports recovery and the current
        // scene is the alert scene. Any other combination restores the regular welcome header.
        if (deviceManager.isRecovering && currentScene == SceneDialogFragment2.alertScene) {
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
            // Cancels any running animation and forces full opacity and visibility, so a partly
            // faded title is not left on screen.
            requireView().findViewById<TextView>(R.id.tvAlertTitle).clearAnimation()
            requireView().findViewById<TextView>(R.id.tvAlertTitle).alpha = 1F
            requireView().findViewById<TextView>(R.id.tvAlertTitle).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvAlertTitle).requestLayout()
            val rlAlertTitleTopOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_62dp)

            // The cast assumes rlAlertTitle sits in a FrameLayout; any other parent type throws
            // ClassCastException. Assigning the params back applies the new top margin.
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

            // When no warn mode is held yet, a load is requested and the device name is left
            // unchanged until a later call.
            val warnModeTmp = warnMode
            if (null != warnModeTmp){
               val dev =  deviceManager.getDeviceByUid(warnMode?.uid)
                if (null != dev){
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).text = dev.panelId
                } else {
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvAlertDeviceName).text = ""
                }
            } else if (null == warnModeTmp) {
                viewModel.loadWarnMode("")
            }

            // pendingAlertRefresh lives in the companion, so it is shared by every instance. It is
            // cleared before the refresh, so each set causes one refresh, and only on the alert
            // path.
            if (pendingAlertRefresh){
                pendingAlertRefresh = false
                refreshMainActivity()
            }

        } else {
            // Showing the regular header clears a set SCENE_SETTING_TIP flag, so it reads false
            // from then on.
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
    private val bypassDeviceIds :MutableList<String> = ArrayList()
    private val bypassAdapter = BypassAdapter()
    private fun showBypassPopup() {
        // The popup and its sensor list are built on the first call only. Later calls reuse both
        // as they were captured then.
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
                    // This passes getCurrentScene, whereas openBypassFlow passes deviceStateScene.
                    intent.putExtra("DEVICE_STATE_SCENE", getCurrentScene(this@DeviceListFragment))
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

        // The popup only opens when it is not already showing. The background is dimmed to 0.5
        // here and restored to 1 by the dismiss listener.
        if (!popupWindow?.isShowing!!){
            helper.setBackgroundAlpha(0.5f, true)
            popupWindow?.showAtLocation(activity?.window?.decorView,Gravity.CENTER,0,0)
        }
    }



    private fun showAnniversaryDialog(bean:BannerDetailInfo.BannerDetailBean) {
        var showBannerCount = PreferenceHelper.getInstance()
            .getInt("banner_count",0)
       // The count, time and date are saved only when fragmentManager is present and the dialog is
       // shown. For example, a stored count of 2 becomes 3.
       val anniversaryDialog = AnniversaryDialog(scopeProvider,activity,bean)
        fragmentManager?.let {
            anniversaryDialog.show(it,"TAG")
            PreferenceHelper.getInstance().putInt("banner_count",(showBannerCount+1))
            PreferenceHelper.getInstance().putLong("banner_window_show_time",System.currentTimeMillis())
            PreferenceHelper.getInstance().putString("banner_window_is_today",TimeUtil.getCurrentDate())
        }

    }

    private fun updateKitHeaderVisibility() {
        val lastPosition: Int =
            gridLayoutManager.h2()
        // Position of the kit row: the header row, an optional banner row, then the device rows
        // (or one placeholder row when there are none).
        var kitItemPosition: Int = 1
        // Example: with a banner and 3 devices the kit row is at 1 + 1 + 3 = 5. With no banner, no
        // devices and bannerVisible false, it is at 1 + 0 + 1 = 2. With bannerVisible set and no
        // devices, nothing is added for devices.
        kitItemPosition += if (bannerItems.isNotEmpty() || bannerItem != null)1 else 0
        kitItemPosition += if (allDevices.isNotEmpty() || bannerVisible)allDevices.size else 1
        // The header is hidden only when the position from gridLayoutManager is past the kit row.
        // It is shown when the two are equal.
        if (kitItemPosition < lastPosition){
            requireView().findViewById<View>(R.id.rlKitHeader).setVisibility(View.GONE)
        } else {
            requireView().findViewById<View>(R.id.rlKitHeader).setVisibility(View.VISIBLE)
        }
    }

    private lateinit var tvKitHead: TextView


    private lateinit var gridLayoutManager : GridLayoutManager

    private fun markSceneTipShown() {
        PreferenceHelper.getInstance().putBoolean("SCENE_SETTING_TIP",
            false
        )
    }

    private fun openBypassFlow() {
        // With no sensor names, the flow goes straight to the bypass count screen for a result
        // with request code 2030. Otherwise the popup lists the sensors first.
        if(DeviceManager.getInstance().sensorNamesList.isEmpty()){
            val intent = Intent(activity, CoveByPassCountActivity::class.java)
            intent.putExtra("DEVICE_STATE_SCENE", deviceStateScene)
            startActivityForResult(intent, 2030)
       } else {
            showBypassPopup()
        }
    }

    private fun openHelpVideo() {
        val h = AdPathHelper.getAppConfig()
        val help = h.helpVideoJson
        if (help?.isValid == true) {
            // English is the fallback for any language not matched below.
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
            // startActivity throws when no installed app handles a video/mp4 URI. The exception is
            // printed, and the click is still recorded below.
            try {
                val it = Intent()
                it.action = Intent.ACTION_VIEW
                val videoUri: Uri = Uri.parse(url)
                it.setDataAndType(videoUri, "video/mp4")
                startActivity(it)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            StatisticHelper.onHelpVideoClick(activity)
        } else {
            // Without a valid help video config, the camera type selection screen opens instead.
            mActivity.toActivity(CameraTypeSelectActivity::class.java)
        }
    }

    private fun reloadNetworkStatus() {
        updateNetworkStatus()
    }

/**
 * These members reach private fragment state from outside. Values set here last as long as the
 * process does, across fragment instances.
 */
companion object {
    var pendingAlertRefresh: Boolean = false

    fun getKitHeadText(fragment: DeviceListFragment): TextView = fragment.tvKitHead

    fun getBannerItem(fragment: DeviceListFragment): BannerView.BannerItem? = fragment.bannerItem

    fun setKitHeaderVisible(fragment: DeviceListFragment, visible: Boolean) {
        fragment.applyKitHeaderVisible(visible)
    }

    fun updateSceneState(fragment: DeviceListFragment, position: Int, visible: Boolean) {
        fragment.applySceneState(position, visible)
    }

    fun setCurrentScene(fragment: DeviceListFragment, scene: Int) {
        fragment.applyCurrentScene(scene)
    }

    fun refreshPage(fragment: DeviceListFragment) {
        fragment.refreshPageContent()
    }

    fun setAlertDevices(fragment: DeviceListFragment, list: List<AlertInfo>) {
        fragment.applyAlertDevices(list)
    }

    /**
     * This only stores the offset; no view is updated here.
     */
    fun setHeaderAlpha(fragment: DeviceListFragment, offset: Float) {
        fragment.appBarOffset = offset
    }

    fun setBannerDetailInfo(fragment: DeviceListFragment, bannerDetail: BannerDetailInfo?) {
        fragment.bannerDetail = bannerDetail
    }
}
}
