/*
 * Runs the profile and discover tab. Its rows and buttons all send clicks to one onClick
 * dispatcher, which opens screens, shows a popup or starts an Rx request first. It fills the
 * header with the cached user's icon, name and camera count, then refreshes the user over the
 * network and re-renders when the refresh succeeds. The header fades as the app bar collapses,
 * using an offset measured after the first layout. onViewCreated must run before onResume and
 * onHiddenChanged, because it assigns tvTitle and descriptionView, which they use.
 */
package com.dorvania.yicamera.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.CoveBuyActivity
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.SceneSettingActivity
import com.dorvania.yicamera.activity.StoreActivity
import com.dorvania.yicamera.activity.album.AlbumActivity
import com.dorvania.yicamera.activity.album.FaceManageActivity
import com.dorvania.yicamera.activity.camera.share.DeviceSharePreviewActivity
import com.dorvania.yicamera.activity.camera.share.DeviceShareQRCodeScanActivity
import com.dorvania.yicamera.activity.cove.CoveSettingActivity
import com.dorvania.yicamera.activity.cove.CoveVideoInstructionActivity
import com.dorvania.yicamera.activity.message.DeviceStateMessageActivity
import com.dorvania.yicamera.activity.user.AboutActivity
import com.dorvania.yicamera.activity.user.FaqAndFeedbackActivity
import com.dorvania.yicamera.activity.user.UserBrushWelcomeActivity
import com.dorvania.yicamera.activity.user.UserDetailActivity
import com.dorvania.yicamera.activity.user.UserSettingActivity
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.db.DeviceManager as DevicesManager
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.callback.CloudApi
import com.dorvania.yicamera.room.AppDataBase
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.view.CircularImageView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.uber.autodispose.AutoDispose
import com.syvolin.base.bean.ResultObserver
import com.syvolin.base.http.okhttp.exception.OkHttpException
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.prefs.permission.PermissionCallback
import com.syvolin.base.prefs.permission.PermissionHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.base.view.CenterTextView
import com.syvolin.base.view.LabelLayout
import com.syvolin.cloud.e911.E911Manager
import com.syvolin.cloud.newCloud.activity.InternationalPurchaseActivity
import com.syvolin.cloud.newCloud.image.BannerManager
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

class UserProfileFragment : BaseFragment(), View.OnClickListener {
    companion object {
        private const val TAG = "UserProfileFragment"
    }
    /**
     * userInfoState is -1 until onViewCreated sets it to stateInitial, and the first onResume then
     * sets it to stateResumed; onResume compares against stateInitial to avoid reloading twice in
     * a row.
     */
    private var stateInitial = 0
    private val stateResumed = 1
    private var userInfoState = -1
    /**
     * Counts failed icon loads for userType "20". A refresh is triggered only while the count is
     * below 2, so one failure leads to one retry, and a second failure stops the loop.
     */
    private var loadFailCount = 0
    /**
     * Scroll distance in pixels over which the header fades. It stays 0 until the one-shot layout
     * listener in onViewCreated computes it.
     */
    private var headerOffset = 0
    /**
     * Last alpha pushed to the header views, kept so repeated offsets with the same value cause no
     * view writes.
     */
    private var headerAlpha: Float = 0f
    /**
     * Built lazily by showCoveBuyPopup on first use and then reused, so its text is fixed from
     * that first build.
     */
    private var covePopup: PopupWindow? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_user_profile, null)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user still places the call,
     * so no call permission is needed.
     */
    private fun dialPhone(phone: String) {
        val uri = Uri.parse("tel:$phone")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        startActivity(intent)
    }

    /**
     * Chooses the cove screen. When isActive is false it always opens settings. When isActive is
     * true it opens the intro video only while the "COVE_VIDEO" preference is still true (it
     * defaults to true when absent), and otherwise settings. Both extras are passed on every path,
     * and the second extra carries isActive.
     */
    private fun openCoveScreen(firstLogin: Boolean, isActive: Boolean) {
        if (!isActive) { // 显示Setting设备列表界面
            val intent = Intent(activity, CoveSettingActivity::class.java)
            intent.putExtra("FIRST_LOGIN_FLAG", firstLogin)
            intent.putExtra("pref_key_enable_no_view", isActive)
            startActivity(intent)
        } else {
            if (PreferenceHelper.getInstance().getBoolean("COVE_VIDEO", true)) { // 显示介绍视频
                val intent = Intent(activity, CoveVideoInstructionActivity::class.java)
                intent.putExtra("FIRST_LOGIN_FLAG", firstLogin)
                intent.putExtra("pref_key_enable_no_view", isActive)
                startActivity(intent)
                // The flag is cleared right after launching, so the video appears only once; every
                // later active call takes the settings branch.
                PreferenceHelper.getInstance().putBoolean("COVE_VIDEO", false)
            } else { // 显示Setting设备列表界面
                val intent = Intent(activity, CoveSettingActivity::class.java)
                intent.putExtra("FIRST_LOGIN_FLAG", firstLogin)
                intent.putExtra("pref_key_enable_no_view", isActive)
                startActivity(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of these views routes its clicks to onClick below, which branches on the view id.
        findView<LabelLayout>(R.id.llMessage)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llCoveSetting)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llShareSetting)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llHomeAway)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llAlbum)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llFace)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llStore)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llFAQ)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llAbout)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llOrder)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llSetting)?.setOnClickListener(this)
        findView<RelativeLayout>(R.id.rvAddShareCamera)?.setOnClickListener(this)
        findView<CircularImageView>(R.id.ivUserIcon)?.setOnClickListener(this)
        findView<RelativeLayout>(R.id.rl_buy_plans)?.setOnClickListener(this)
        findView<RelativeLayout>(R.id.rl_manager_plans)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llFirmwareUpdate)?.setOnClickListener(this)
        findView<LabelLayout>(R.id.llCardManage)?.setOnClickListener(this)
        findView<Button>(R.id.rl_buy_coves)?.setOnClickListener(this)
        findView<Button>(R.id.rl_new_coves)?.setOnClickListener(this)
        findView<Button>(R.id.button_buy_plans)?.setOnClickListener(this)
        findView<TextView>(R.id.button_manager_plans)?.setOnClickListener(this)


        // These two must be set here, because onResume, onHiddenChanged and
        // descriptionLayoutListener read them without checks. The description is styled as a white
        // badge on a drawable background.
        tvTitle = findView<LabelLayout>(R.id.llCoveSetting).titleView as TextView
        descriptionView =
            findView<LabelLayout>(R.id.llCoveSetting).descriptionView as TextView
        descriptionView.text =
            getString(R.string.cove_yihome_cove_account_alarm_settings_new)
        descriptionView.setTextColor(Color.WHITE)
        descriptionView.setPadding(10, 5, 10, 5)
        descriptionView.setBackgroundResource(R.drawable.bg_buy_cove)
        // One-shot listener: it removes itself first, so the body runs only after the first
        // layout. It then pins the coordinator's height to its measured height and computes
        // headerOffset. For example, at density 2 with a 56dp toolbar: 312 - 60 - 112 = 140 px.
        findView<CoordinatorLayout>(R.id.coordinatorLayout).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findView<CoordinatorLayout>(R.id.coordinatorLayout).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
                val layoutParams = findView<CoordinatorLayout>(R.id.coordinatorLayout).layoutParams
                layoutParams.height = findView<CoordinatorLayout>(R.id.coordinatorLayout).height
                findView<CoordinatorLayout>(R.id.coordinatorLayout).layoutParams = layoutParams
                headerOffset = resources.getDimensionPixelSize(R.dimen.height_156dp) - resources.getDimensionPixelSize(
                    R.dimen.layout_margin_30dp
                ) - findView<Toolbar>(R.id.toolbar).height
                // place the description right after the title
                val describeWidth = descriptionView.width
                // Setting left and right directly moves the view without requesting layout, and
                // the next layout pass undoes it. This is why onResume also registers
                // descriptionLayoutListener to re-apply it.
                descriptionView.left = tvTitle.right
                descriptionView.right = tvTitle.right + describeWidth
            }
        })

        findView<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                val collapsingToolbarLayout =
                    findView<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
                // A single space keeps the collapsing layout from drawing any visible title text.
                collapsingToolbarLayout.title = " "

                // AppBarLayout reports 0 when fully expanded and negative values as it collapses.
                // With headerOffset 140: offset 0 gives 1.0, -70 gives 0.5, and -135 gives about
                // 0.036, which snaps to 0. Anything past -140 is negative and also snaps to 0.
                var alpha = (offset + headerOffset) * 1.0f / headerOffset
                if (alpha > 1) {
                    alpha = 1.0f
                } else if (alpha <= 0.05f) {
                    alpha = 0.0f
                }

                // Views are crossfaded in pairs: the profile head and first add icon follow alpha,
                // while the discover title and second add icon follow 1 - alpha.
                if (headerAlpha != alpha) {
                    headerAlpha = alpha
                    findView<RelativeLayout>(R.id.rlProfileHead).alpha = headerAlpha
                    findView<TextView>(R.id.tvDiscover).alpha = 1 - headerAlpha
                    findView<ImageView>(R.id.ivAddShareCamera).alpha = headerAlpha
                    findView<ImageView>(R.id.ivAddShareCamera_2).alpha = 1 - headerAlpha
                }
            }
        })

        // Cached data is shown first and the network refresh follows. Setting stateInitial after
        // reloadUserInfo lets the first onResume skip a duplicate reload.
        updateCameraCount()
        refreshUserProfile()
        //刷新用户信息没拿到结果.先用缓存的数据.
        userInfoState = stateInitial
        reloadUserInfo()
        refreshMainTab()
        StatisticHelper.logPageEvent(activity, YiEvent.PageMine)

        // US users get the cove section and the cove settings row. Everyone else gets the cloud
        // section instead.
        if (E911Manager.instance.isUsUser()) {
            findView<LinearLayout>(R.id.llCove)?.visibility = View.VISIBLE
            findView<LinearLayout>(R.id.llCloud)?.visibility = View.GONE
            findView<LabelLayout>(R.id.llCoveSetting)?.visibility = View.VISIBLE
        } else {
            findView<LinearLayout>(R.id.llCove)?.visibility = View.GONE
            findView<LinearLayout>(R.id.llCloud)?.visibility = View.VISIBLE
            findView<LabelLayout>(R.id.llCoveSetting)?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // This listener stays registered once, so it re-applies the description position after every
        // layout pass while the view exists.
        val coordinatorObserver = findView<CoordinatorLayout>(R.id.coordinatorLayout).viewTreeObserver
        coordinatorObserver.removeOnGlobalLayoutListener(descriptionLayoutListener)
        coordinatorObserver.addOnGlobalLayoutListener(descriptionLayoutListener)
        // Recomputed on every resume so the crown matches the current cloud service state.
        updateCrownIcon()
        AntsLog.d(TAG, "UserGetInfoOnState =$userInfoState")
        // Only the first resume after onViewCreated skips this; each later resume reloads user
        // info and the tab dot.
        if (userInfoState != stateInitial) {
            reloadUserInfo()
            refreshMainTab()
        }
        userInfoState = stateResumed
        // Once the cove service is active, the badge and home/away row are hidden; nothing shown
        // here makes them visible again.
        if (DevicesManager.getInstance().isCoveServiceActive) {
            descriptionView.visibility = View.GONE
            findView<LabelLayout>(R.id.llHomeAway)?.visibility = View.GONE
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tabs switched by hide/show get onHiddenChanged rather than onResume, so the same hiding
        // is repeated here when the tab becomes visible.
        if ((!hidden) && DevicesManager.getInstance().isCoveServiceActive) {
            descriptionView.visibility = View.GONE
            findView<LabelLayout>(R.id.llHomeAway)?.visibility = View.GONE
        }
    }

    lateinit var tvTitle: TextView
    lateinit var descriptionView: TextView

    /**
     * Re-applied after every layout pass. The width is read before moving so the badge keeps its
     * size: a title right edge of 300 and a width of 120 give left 300 and right 420.
     */
    private val descriptionLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val describeWidth = descriptionView.width
            descriptionView.left = tvTitle.right
            descriptionView.right = tvTitle.right + describeWidth
        }
    }

    private fun updateCrownIcon() {
        // Uses view?. so a call with no view does nothing. The colorful crown shows while
        // CloudRepository reports a service in effect, and the grey one otherwise.
        val crownIcon: ImageView? = view?.findViewById(R.id.iv_crown)
        crownIcon?.setImageResource(
            if (CloudRepository.getInstance().hasInService()) R.drawable.icon_crown_colorful
            else R.drawable.icon_crown_grey
        )
    }

    /**
     * An empty icon URL skips loading entirely. Both listener methods return false, so Glide still
     * applies its own failure or success handling to the target.
     */
    private fun refreshUserProfile() {
        val ivUserIcon = findView<ImageView>(R.id.ivUserIcon)
        val userInfo = UserManager.getInstance().user
        if (!TextUtils.isEmpty(userInfo.userIcon)) {
            ImageLoader.loadImage(activity, userInfo.userIcon, ivUserIcon, object : RequestListener<Any> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>, isFirstResource: Boolean): Boolean {
                    // Only for userType "20": the cached icon is cleared and the user is
                    // refreshed. A successful refresh calls back into this method, so a fresh icon
                    // gets one more try.
                    if (UserManager.getInstance().user.userType == "20") {
                        // refresh the user info once after a failed icon load
                        loadFailCount++
                        if (loadFailCount < 2) {
                            // With the icon cleared, a refresh that brings no new icon makes the
                            // next refreshUserProfile skip the load.
                            UserManager.getInstance().user.userIcon = ""
                            refreshUserInfo()
                        }
                    }
                    return false
                }

                override fun onResourceReady(resource: Any, model: Any?, target: Target<Any>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    return false
                }
            })
        }

        val tvUserNickname = findView<TextView>(R.id.tvUserNickname)

        // Caps the width at 12 ems.
        tvUserNickname.maxEms = 12
        val userFirstName = userInfo.userFirstName
        val userLastName = userInfo.userLastName
        // Both names are required: first "Ann" with an empty last name shows an empty label, not
        // "Ann".
        if (!TextUtils.isEmpty(userFirstName) && !TextUtils.isEmpty(userLastName)) {
            tvUserNickname.text = "$userFirstName $userLastName"
        } else {
            tvUserNickname.text = ""
        }
    }

    fun updateCameraCount() {
        val tvCameraCount = findView<TextView>(R.id.tvCameraCount)
        val userInfo = UserManager.getInstance().user
        // cameraCount is assigned to the label as is, with no formatting.
        tvCameraCount.text = userInfo.cameraCount
    }

    /**
     * Errors and any code other than 20000 are only logged. The profile is re-rendered only for
     * userType "20", and only while the activity is alive.
     */
    private fun refreshUserInfo() {
        UserManager.getInstance().refreshUserInfo(object : ResultCallback<Boolean>() {
            override fun onError(code: Int, extra: Bundle?) {
                AntsLog.d(TAG, "refresh user info error:$code")
            }

            override fun onSuccess(code: Int, result: Boolean?) {
                if (code != 20000) {
                    AntsLog.d(TAG, "refresh user info error:$code")
                    return
                }
                // The callback can arrive after the host activity has gone or is finishing, so it
                // stops here.
                if (activity == null || activity!!.isFinishing) {
                    return
                }
                if (UserManager.getInstance().user.userType == "20") {
                    refreshUserProfile()
                }
            }
        })
    }

    fun refreshMainTab() {
        (activity as MainActivity).updateMyTabDot()
    }

    fun reloadUserInfo() {
        refreshUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 6002 matches the request code used when opening UserDetailActivity in onClick, so edits
        // made there are shown on return.
        if (requestCode == 6002 && resultCode == Activity.RESULT_OK) {
            refreshUserProfile()
        }
    }

    /**
     * The popup text substitutes coveMobile into the string resource, replacing the literal number
     * with case ignored. The dial button falls back to that same literal when no mobile is known.
     */
    private fun showCoveBuyPopup() {
        if (covePopup == null) {
            val contentView = layoutInflater.inflate(R.layout.pop_cove_buy, null)
            val coveMobileNum: String? = DevicesManager.getInstance().coveMobile
            var coveText: String
            coveText = this.getString(
                R.string.cove_yihome_cove_account_buy_cove_pop_up_phone_number
            )
            if (!TextUtils.isEmpty(coveMobileNum) && coveText != null) {
                coveText = coveText.replace("800-555-0100", coveMobileNum!!, true)
            }
            val coveTextTV = contentView.findViewById<CenterTextView>(R.id.coveText)

            coveTextTV.text = coveText

            contentView.findViewById<View>(R.id.coveClose).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    covePopup?.dismiss()
                }
            })
            contentView.findViewById<View>(R.id.coveCancel).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    covePopup?.dismiss()
                }
            })
            contentView.findViewById<View>(R.id.coveByPass).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    covePopup?.dismiss()
                    val userPhoneNumber: String = if (TextUtils.isEmpty(coveMobileNum)) "800-555-0100" else coveMobileNum!!
                    dialPhone(userPhoneNumber)
                }
            })

            // Dismissing by any route restores full background alpha, undoing the 0.5 dim set
            // below.
            covePopup = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            covePopup?.setOnDismissListener {
                helper.setBackgroundAlpha(1.0f, false)
            }
        }
        // Showing is skipped while the popup is already visible, so repeated taps neither dim
        // twice nor stack windows.
        if (covePopup?.isShowing == false) {
            helper.setBackgroundAlpha(0.5f, true)
            covePopup?.showAtLocation(activity?.window?.decorView, Gravity.CENTER, 0, 0)
        }
    }

    private val permissions = arrayOf(
        Manifest.permission.CAMERA
    )

    private val permissionListener = object : PermissionCallback {
        override fun onPermissionGranted(requestCode: Int) {
            // Request code 104 ties this callback to the rvAddShareCamera click. A denial does
            // nothing.
            if (requestCode == 104) {
                val intent = Intent(activity, DeviceShareQRCodeScanActivity::class.java)
                activity!!.startActivity(intent)
            }
        }

        override fun onPermissionsDenied(requestCode: Int, deniedList: MutableList<String>) {
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivUserIcon -> {
                val i = Intent(activity, UserDetailActivity::class.java)
                startActivityForResult(i, 6002)
            }
            R.id.rvAddShareCamera -> {
                PermissionHelper.getInstance(activity)
                    .requestPermissions(activity, 104, permissionListener, *permissions)
            }
            R.id.llShareSetting -> {
                StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_SHARE_MANAGEMENT_CLICK)
                val intent = Intent(activity, DeviceSharePreviewActivity::class.java)
                startActivity(intent)
            }
            R.id.llStore -> {
                StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_STORE_CLICK)
                val intent = Intent(activity, StoreActivity::class.java)
                startActivity(intent)
            }
            R.id.llAbout -> {
                mActivity.toActivity(AboutActivity::class.java)
            }
            R.id.llFAQ -> {
                mActivity.toActivity(FaqAndFeedbackActivity::class.java)
            }
            R.id.llSetting -> {
                val i = Intent(activity, UserSettingActivity::class.java)
                activity!!.startActivity(i)
            }
            R.id.llMessage -> {
                // The discover dot is cleared before messages open. If there is no activity, the
                // click is ignored.
                val activity = activity as MainActivity?
                if (activity != null) {
                    activity.setDiscoverDot(false)
                    val intent = Intent(activity, DeviceStateMessageActivity::class.java)
                    requireActivity().startActivity(intent)
                }
            }
            R.id.llCoveSetting -> {
                // With no order code, the user goes to the buy flow: the banner URL if there is
                // one, otherwise the popup. With an order code, the cove status is fetched first,
                // and the result decides the screen.
                if (TextUtils.isEmpty(DevicesManager.getInstance().orderCode)) { // 判断是否购买Pro休眠设备
                    val coveUrl = BannerManager.getInstance().coveUrl.trim()
                    if (TextUtils.isEmpty(coveUrl)) {
                        showCoveBuyPopup()
                    } else {
                        try {
                            val i = Intent(context, CoveBuyActivity::class.java)
                            i.putExtra("path", coveUrl)
                            startActivity(i)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else { // 购买了pro休眠设备
                    showLoading()
                    val manager = DevicesManager.getInstance()
                    // Loading is dismissed in both callbacks. AutoDispose ends the subscription
                    // with scopeProvider. Success opens the screen with firstLogin false, error
                    // 20200 opens it with true, and any other error shows a message.
                    manager.fetchCoveStatus().observeOn(AndroidSchedulers.mainThread())
                        .`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : ResultObserver<JSONObject>() {
                            override fun onNext(jsonObject: JSONObject) {
                                dismissLoading()
                                openCoveScreen(false, DevicesManager.getInstance().isCoveServiceActive)
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                dismissLoading()
                                if ((e is OkHttpException) && e.code == 20200) {
                                    openCoveScreen(true, DevicesManager.getInstance().isCoveServiceActive)
                                } else {
                                    helper.showMessage(R.string.network_failed_request)
                                }
                            }
                        })
                }
            }
            R.id.llHomeAway -> {
                val attrs = HashMap<String, String>()
                StatisticHelper.logEvent(context, "discover_home_away_mdoe_setting_click", attrs)
                // At least one device must have deviceType other than 2 and armStatus 0; otherwise
                // only the hint shows and nothing is fetched.
                var isIPCExist = false
                for (info in DevicesManager.getInstance().deviceListCopy) {
                    if (info.deviceType != 2 && info.armStatus == 0) {
                        isIPCExist = true
                    }
                }
                if (!isIPCExist) {
                    helper.showMessage(R.string.others_alarmMode_hint)
                    return
                }
                showLoading()
                // observeOn(io) puts the map and the database write below on a background thread;
                // the result then hops back to the main thread to open the scene screen.
                CloudApi.getAlarmDevices().observeOn(Schedulers.io())
                    .map(SharedUidMarker)
                    .doOnNext {
                        // Persists the device list after SharedUidMarker has updated the isShared
                        // flags.
                        AppDataBase.getOrCreate(context!!).updateDeviceInfos(DevicesManager.getInstance().deviceListCopy)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe(object : ResultObserver<JSONObject>() {
                        override fun onNext(jsonObject: JSONObject) {
                            dismissLoading()
                            // Success opens scene settings without the first-login extra; other
                            // errors show the network message.
                            startActivity(Intent(activity, SceneSettingActivity::class.java))
                        }

                        override fun onError(e: Throwable) {
                            super.onError(e)
                            dismissLoading()
                            //当20200错误返回时，认为是首次登录
                            if ((e is OkHttpException) && e.code == 20200) {
                                val i = Intent(activity, SceneSettingActivity::class.java)
                                i.putExtra("FIRST_LOGIN_FLAG", true)
                                startActivity(i)
                            } else {
                                helper.showMessage(R.string.network_failed_request)
                            }
                        }
                    })
            }
            R.id.llAlbum -> {
                StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_ALBUM_CLICK)
                startActivity(Intent(mActivity, AlbumActivity::class.java))
            }
            R.id.llFace -> {
                StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_FACE_CLICK)
                startActivity(Intent(mActivity, FaceManageActivity::class.java))
            }
            R.id.llCardManage -> {
                val intent = Intent(activity, InternationalPurchaseActivity::class.java)
                // The card list opens in the purchase web screen, passed through the same "path"
                // extra used for cove URLs.
                intent.putExtra("path", "https://h5.vendor.example/apph5/#/cardList")
                startActivity(intent)
            }
            // The button and the row share one action, as do the manager pair below.
            R.id.button_buy_plans, R.id.rl_buy_plans -> {
                CloudRepository.getInstance().openPurchasePage()
            }
            R.id.button_manager_plans, R.id.rl_manager_plans -> {
                CloudRepository.getInstance().openPlanPage()
            }
            R.id.llOrder -> {
                StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.PROFILE_ORDER_MANAGEMENT_CLICK)
                CloudRepository.getInstance().openRenewPage()
            }
            R.id.rl_buy_coves -> {
                AntsLog.D("rl_buy_coves")
                val coveUrl = BannerManager.getInstance().coveUrl.trim()
                // The popup is used when no URL is configured or the user already has an order
                // code. Otherwise the URL opens with its first path segment swapped.
                if (TextUtils.isEmpty(coveUrl) || !TextUtils.isEmpty(DevicesManager.getInstance().orderCode)) {
                    showCoveBuyPopup()
                } else {
                    try {
                        val i = Intent(context, CoveBuyActivity::class.java)
                        // The replacement is case-sensitive: only the exact lowercase
                        // "coveonboarding" becomes "coveplanprotectquiz".
                        i.putExtra("path", coveUrl.replace("coveonboarding", "coveplanprotectquiz", false))
                        startActivity(i)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            R.id.rl_new_coves -> {
                // Only logs; no screen is opened.
                AntsLog.D("rl_new_coves")
            }
            R.id.llFirmwareUpdate -> {
                val intent = Intent(activity, UserBrushWelcomeActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Stateless mapper: it clears isShared on every entry of deviceListCopy, then sets it on each
     * device found for the comma-separated "uids". "a1,b2" marks those two, and an empty string
     * leaves all cleared. A missing "data" object changes nothing, and the response is returned
     * unchanged.
     */
    private object SharedUidMarker : Function<JSONObject, JSONObject> {
        override fun apply(response: JSONObject): JSONObject {
            val data = response.optJSONObject("data")
            if (data != null) {
                val uids = data.optString("uids")
                for (info in DevicesManager.getInstance().deviceListCopy) {
                    info.isShared = false
                }
                if (uids.isNotEmpty()) {
                    for (uid in uids.split(",")) {
                        DevicesManager.getInstance().getDeviceByUid(uid)?.isShared = true
                    }
                }
            }
            return response
        }
    }
}
