package com.dorvania.yicamera.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.room.AppDataBase
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.uber.autodispose.AutoDispose
import com.syvolin.babycam.BabyInfoManager
import com.syvolin.babycam.BabyServiceStatus
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.newCloud.bean.BannerDetailInfo
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.cloud.widget.MarqueeTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private var hasAlert = false
    private var appBarOffset = 0f
    private var bannerHeight = 0
    private var scaleY = 1f

    private var startY = 0f
    private var alertStartOffset = 0f
    private var currentScene = -1

    private val keyword: String
    private val refreshTask: Runnable
    private lateinit var videoView: IjkVideoView
    private var bannerLocked = false
    private lateinit var bannerItems: ArrayList<BannerView.BannerItem>
    private lateinit var bannerView: BannerView
    private var bannerVisible: Boolean = false

    private lateinit var mNetWorkLayout: View
    private val allDevices: ArrayList<DeviceInfo>

    private val kitList: ArrayList<DeviceInfo>

    private lateinit var gridLayoutManager: GridLayoutManager

    private lateinit var warnMode: WarnMode
    private lateinit var clickListener: View.OnClickListener
    private var pageSize: Int = 0
    private var pageIndex: Int = 0
    private lateinit var bannerDetail: BannerDetailInfo
    private lateinit var bannerLayoutParams: RelativeLayout.LayoutParams
    private val adapter: DeviceListAdapter

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                updateNetworkStatus()
                checkAppUpdate()
            }
        }
    }

    /**
     * At most one reminder is shown, in this priority: E911 alert in progress, empty cloud service
     * (unless dismissed), current cloud service, then unavailable baby service. The baby service
     * reminder needs at least one TNP device without sub-devices.
     */
    private fun updateReminderVisibility() {
            var hasTnpDevice = false
            for (device in DeviceManager.getInstance().deviceListCopy) {
                if (device.isTnpDevice && device.subDeviceCount == 0) {
                    hasTnpDevice = true
                }
            }
            if (E911Manager.isAlertInProgress()) {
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
            } else if (hasTnpDevice && BabyInfoManager.instance(UserManager.getInstance().getUser().userAccount).babyServiceStatus != null && BabyInfoManager.instance(UserManager.getInstance().getUser().userAccount).babyServiceStatus!!.subscribeStatus == BabyServiceStatus.SERVICE_UNAVAILABLE) {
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
     * Linear blend per RGB channel from color_323643 at fraction 0 to white at 1, always fully
     * opaque. For example, a channel going from 50 to 255 at 0.5 gives 50 + 0.5 * 205 = 152.
     * Fraction must stay within 0..1, or a channel can leave 0..255 and spill into its neighbours
     * after the shift.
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

    private fun applyTitleAnimation(fractionIgnoreAppBar: Float) {
        val animationSet = AnimationSet(false)
        // Scale runs from about 0.643 at fraction 0 up to 1.0 at fraction 1.
        val scale = 0.64285713F + 0.35714287F * fractionIgnoreAppBar
        // scaleY keeps the last applied scale so each new animation starts where the previous one
        // ended. fillAfter keeps that end state, since view animations do not change layout.
        if (scaleY != scale) {
            // The welcome title pivots on its left edge and vertical centre, so it shrinks toward
            // the left. The alert title pivots on its centre.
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
        // Offset needed to centre the alert title on screen, as a fraction of its own width
        // because the translation is RELATIVE_TO_SELF. For example, screen 1080, width 400, left
        // 40 gives (540 - 200 - 40) / 400 = 0.75.
        val centerStart = (DisplayUtil.screenWidth / 2 - alertTitleWidth / 2 - location[0]).toFloat() / alertTitleWidth
        val reverseIgnoreAppBar = 1f - fractionIgnoreAppBar
        // Full centring offset at fraction 0, none at fraction 1.
        val alertCenter = centerStart * reverseIgnoreAppBar
        // startY holds the last horizontal fraction applied, so the translation continues from
        // there.
        if (startY != alertCenter) {
            val screenCenter = TranslateAnimation(Animation.RELATIVE_TO_SELF, startY, Animation.RELATIVE_TO_SELF, alertCenter, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
            screenCenter.fillAfter = true
            animationSet.addAnimation(screenCenter)
            startY = alertCenter
        }

        // Only restart the alert title animation when scale or offset changed, so an unchanged
        // frame does not restart it.
        if (!animationSet.animations.isNullOrEmpty()) {
            animationSet.fillAfter = true
            requireView().findViewById<TextView>(R.id.tvAlertTitle).startAnimation(animationSet)
        }

        // Top margin goes from 62dp + 90dp = 152dp at fraction 0 down to 62dp at fraction 1.
        val alertOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_62dp) + resources.getDimensionPixelSize(R.dimen.layout_margin_90dp) * reverseIgnoreAppBar
        val topMargin = alertOffset.toInt()
        val alertTopMarginParams = requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams as FrameLayout.LayoutParams
        alertTopMarginParams.topMargin = topMargin
        // Assigning layoutParams again makes the new margin take effect in layout.
        requireView().findViewById<RelativeLayout>(R.id.rlAlertTitle).layoutParams = alertTopMarginParams

        // Welcome margin goes from 50dp + 102dp at fraction 0 down to 50dp at fraction 1.
        val welcomeOffset = resources.getDimensionPixelSize(R.dimen.layout_margin_50dp) + DisplayUtil.dpToPx(102f) * reverseIgnoreAppBar
        val welcomeTopMargin = welcomeOffset.toInt()
        val welcomeTopMarginParams = requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle).layoutParams as FrameLayout.LayoutParams
        welcomeTopMarginParams.topMargin = welcomeTopMargin
        requireView().findViewById<RelativeLayout>(R.id.rlWelcomeTitle).layoutParams = welcomeTopMarginParams
    }

    private fun updateNetworkStatus() {
        val state =  getHelper().isNetworkAvailable()
        if (state) {
            mNetWorkLayout.visibility = View.GONE
            updateReminderVisibility()
            if (isHidden) return
        } else {
            // Offline hides the cloud and E911 reminders. They are re-evaluated through
            // updateReminderVisibility once the network returns.
            mNetWorkLayout.visibility = View.VISIBLE
            (mNetWorkLayout.findViewById<View>(R.id.net_text) as MarqueeTextView).text = getString(R.string.network_connectNetworkFailed)
            requireView().findViewById<RelativeLayout>(R.id.e911_reminder).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.cloud_reminder).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.cloud_manage_remind).visibility = View.GONE
        }

    }

    private fun requestAlarmDeviceData(scene: Int) {
        // A request is only worth making if some device without sub-devices has a statusCode other
        // than 2. Otherwise only the hint toast is shown.
        var needRequest = false
        DeviceManager.getInstance().deviceListCopy.forEach { deviceInfo ->
            if (deviceInfo.statusCode != 2 && deviceInfo.subDeviceCount == 0) needRequest = true
        }
        if (!needRequest) {
            getHelper()!!.showShortToastRes(R.string.others_alarmMode_hint)
        } else {
            showLoading()
            CloudApi.getAlarmDevices().w(Schedulers.io()).v(OnlineDeviceMarker).i {
                // Runs on the io scheduler before switching to the main thread, so the device list
                // is written to the database off the UI thread.
                val deviceDao = AppDataBase.getOrCreate(context!!)
                deviceDao.updateDeviceInfos(DeviceManager.getInstance().deviceListCopy)
            }.w(AndroidSchedulers.mainThread()).`as`(
                AutoDispose.autoDisposable(scopeProvider)
            ).b(object : ResultObserver<JSONObject>() {
                override fun onNext(t: JSONObject) {
                    // Loading is dismissed on both success and error so the indicator never stays
                    // up.
                    dismissLoading()
                    updateSceneState(this@DeviceListFragment, scene, false)
                }


                override fun onError(e: Throwable) {
                    super.onError(e)
                    dismissLoading()
                    // Error code 20200 is not shown as a failure. It updates the scene state with
                    // the third argument true instead.
                    if (e is OkHttpException && e.code == 20200) {
                        updateSceneState(this@DeviceListFragment, scene, true)
                    } else {
                        getHelper().showShortToastRes(R.string.network_failed_request)
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Kept in the companion so a dismissed cloud reminder stays dismissed for new instances of
         * this fragment within the same process.
         */
        private var cloudReminderDismissed = false
    }
}
