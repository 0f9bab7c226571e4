package com.dorvania.yicamera.fragment

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.MainActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSettingActivity
import com.dorvania.yicamera.activity.camera.setting.CameraSharedSettingActivity
import com.dorvania.yicamera.activity.n10.GatewaySettingActivity
import com.dorvania.yicamera.base.AlertHelper
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.db.BannerDeviceDao
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.util.DateUtil
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.util.ImageLoader
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.dorvania.yicamera.view.media.IjkVideoView
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository
import com.syvolin.log.AntsLog
import java.io.File
import tv.danmaku.ijk.media.player.IMediaPlayer

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {
    private val kitList = arrayListOf<DeviceInfo>()
    private val cameraList = arrayListOf<DeviceInfo>()
    private var warnMode: WarnMode? = null
    private var bannerItem: BannerView.BannerItem? = null
    private var bannerView: BannerView? = null
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private var gridLayoutManager: GridLayoutManager? = null
    private var headerView: View? = null
    private var currentPosition = 0
    private var scrollOffset = 0
    private var visibleCount = 0
    private var lastTouchY = 0f

    private lateinit var keyword: String
    private val adapter = DeviceListAdapter()

    companion object {
        // This flag lives in the companion object, so it is shared by every instance of the
        // fragment.
        private var isInitialized = false
    }

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only connectivity changes are handled. The network state is updated before the list
            // refreshes so that rows bind against the new state.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                updateNetworkState()
                refreshDeviceList()
            }
        }
    }

    inner class DeviceListAdapter : BaseRecyclerAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Types 2 and 3 share the tutorial layout. Type 0 and unknown types fall back to the
            // base adapter.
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
            // getString and resources need an attached fragment, so binding is skipped while it is
            // detached.
            if (isAdded && activity != null) {
                AntsLog.D("fragment attached")
                when (getItemViewType(position)) {
                    // camera header
                    0 -> {
                        holder.getTextView(R.id.tvCount).text = DeviceManager.getInstance().onlineDeviceRatio
                        val tvName = holder.getTextView(R.id.tvName)
                        tvName.text = getString(R.string.system_camera)
                        holder.getView<View>(R.id.ivMutiPlayer).setOnClickListener(this@DeviceListFragment)
                        val fold = if (isBannerVisible) this@DeviceListFragment.foldDrawable else this@DeviceListFragment.expandDrawable
                        tvName.setCompoundDrawablesWithIntrinsicBounds(fold,null,null,null)
                    }
                    // kit header
                    1 -> {
                        // A kit header placed directly after the camera header gets an 8dp top
                        // margin.
                        if (getItemViewType(position - 1) == 0) {
                            val params = holder.getTextView(R.id.tvName).layoutParams as RelativeLayout.LayoutParams
                            params.topMargin = DisplayUtil.dpToPx(8f)
                        }
                        holder.getTextView(R.id.tvCount).text = DeviceManager.getInstance().deviceStatusText
                        val tvName = holder.getTextView(R.id.tvName)
                        tvName.text = getString(R.string.system_group_smartkits)
                        val fold = if (isLoaded) this@DeviceListFragment.foldDrawable else this@DeviceListFragment.expandDrawable
                        tvName.setCompoundDrawablesWithIntrinsicBounds(fold,null,null,null)
                        val deviceList = DeviceManager.getInstance().deviceListCopy
                        // find returns the first N10, N20 or N30 device, or null if there is none.
                        // With none, the header stays in the adapter but is shrunk to 0x0 and the
                        // kit views are hidden, so item positions do not shift.
                        val hasTnpDevice = deviceList.find { it.isN30() || it.isN10() || it.isN20() }
                        if (hasTnpDevice == null) {
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                            getKitHeadText().visibility = View.GONE
                            getKitListView().visibility = View.GONE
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
                        val hasTnpDevice = deviceList.find { it.isN30() || it.isN10() || it.isN20() }
                        // This applies the same kit-device check as the kit header: without any
                        // N10, N20 or N30 device, the tutorial row collapses to 0x0 instead of
                        // being removed.
                        if (hasTnpDevice == null) {
                            holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                        }
                    }
                    // camera item
                    4 -> {
                        // Every failure in this bind is caught and only printed. A recycled holder
                        // can then keep views set by its previous item.
                        try {
                            val deviceInfo: DeviceInfo = getItemData(position) as DeviceInfo
                            // A camera item followed directly by the kit header loses its bottom
                            // margin.
                            if (getItemViewType(position + 1) == 1) {
                                val params =
                                    holder.itemView.layoutParams as GridLayoutManager.LayoutParams
                                params.bottomMargin = 0
                            }
                            val cameraNameTV: TextView = holder.getTextView(R.id.tvName)
                            cameraNameTV.text = deviceInfo.nickName
                            val mCloudManager = CloudRepository.getInstance()
                            val mDeviceCloudInfo = mCloudManager.getDeviceCloudInfo(deviceInfo.UID)
                            val freeCloudInfo = mCloudManager.getFreeCloudInfo(deviceInfo.UID)
                            // A shareType of 1 marks a shared device, which shows the "shared by"
                            // text in place of an always-visible cloud icon. Own devices show the
                            // dotted icon only when a free trial should be activated.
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
                                        // INVISIBLE, not GONE, keeps the icon's space so shared
                                        // rows line up with the rest.
                                        visibility = if (deviceInfo.canViewCloud() && mDeviceCloudInfo != null
                                            && (mDeviceCloudInfo.isInService() || mDeviceCloudInfo.hasVideo())) View.VISIBLE else View.INVISIBLE
                                    }

                                val shareByTxt = String.format(getString(R.string.share_sharedBy), deviceInfo.shareUserName)
                                holder.getTextView(R.id.tvShare).text = shareByTxt
                                holder.getTextView(R.id.tvShare).visibility = View.VISIBLE
                            }
                            // The selected state depends only on the cloud plan, whether or not
                            // the device is shared.
                            holder.getImageView(R.id.ivCameraCloud).isSelected =
                                (mDeviceCloudInfo != null && (mDeviceCloudInfo.isInService() || mDeviceCloudInfo.hasVideo()))
                            holder.getImageView(R.id.ivCameraAlerts).isSelected =
                                AlertHelper.isAlertOn(deviceInfo.UID)
                            holder.getImageView(R.id.ivCameraAlerts).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    // The click does nothing once the fragment has no activity.
                                    // After the toggle, the state is read back from AlertHelper
                                    // instead of being flipped locally. The device did is stored
                                    // before the alert tab is selected.
                                    activity?.run {
                                        AlertHelper.toggleAlert(deviceInfo.UID)
                                        holder.getImageView(R.id.ivCameraAlerts).isSelected = AlertHelper.isAlertOn(deviceInfo.UID)
                                        val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                        mainActivity!!.refreshAlerts()
                                        PreferenceHelper.getInstance().putString("ALERT_MESSAGE_DEVICE_DID", deviceInfo.did)
                                        mainActivity.selectTab(R.id.rbAlertTab)
                                    }
                                }
                            })
                            holder.getImageView(R.id.ivCameraSetting).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    StatisticHelper.reportClick(this@DeviceListFragment.activity, StatisticHelper.ClickEvent.CAMERA_LIST_SETTING)
                                    val intent = Intent()
                                    intent.putExtra("uid", deviceInfo.UID)
                                    // N10 is checked first, so a shared N10 still opens gateway
                                    // settings. Only the camera screens get is_need_pin_code.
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
                            holder.getImageView(R.id.ivCameraCloud).setOnClickListener(object :
                                View.OnClickListener {
                                override fun onClick(view: View?) {
                                    // This guard is what makes the MainActivity casts below
                                    // succeed.
                                    if (this@DeviceListFragment.activity == null || this@DeviceListFragment.activity !is MainActivity) return
                                    StatisticHelper.reportClick(this@DeviceListFragment.activity, StatisticHelper.ClickEvent.CAMERA_LIST_CLOUD)

                                    // The tests run in this order: an in-service plan opens the
                                    // cloud tab, then a free trial that shouldActive is activated,
                                    // then a free cloud is claimed if one can be, and otherwise
                                    // the cloud tab opens. mDeviceCloudInfo and freeCloudInfo are
                                    // the values read at bind time, so a later change is seen only
                                    // after a rebind.
                                    if(mDeviceCloudInfo != null && mDeviceCloudInfo.isInService()){
                                        val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                        mainActivity!!.setCloudDevice(deviceInfo)
                                        mainActivity.selectTab(R.id.rbCloudTab)
                                    }else{ //试用服务
                                        if(deviceInfo.supportCloud && freeCloudInfo != null && freeCloudInfo.shouldActive()){
                                            CloudRepository.getInstance().activateFreeCloud(deviceInfo.UID,deviceInfo.nickName)
                                        }else if(deviceInfo.supportCloud && CloudRepository.getInstance().canClaimFreeCloud()){
                                            CloudRepository.getInstance().claimFreeCloud()
                                        }else{
                                            val mainActivity = this@DeviceListFragment.activity as MainActivity?
                                            mainActivity!!.setCloudDevice(deviceInfo)
                                            mainActivity.selectTab(R.id.rbCloudTab)
                                        }
                                    }
                                }
                            })
                            // The check compares by identity, not equality. The marker is cleared
                            // before the animation starts, so the bounce plays only once even if
                            // this item is bound again. If the view has not been measured yet,
                            // measuredHeight is 0 and the item does not move.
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
                            // When pinCodeState is 1, the temporary blurred cover is used.
                            // Otherwise the saved cover is shown and a fresh one is fetched from
                            // the network.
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
                                getCoverBitmapByNet2File(deviceInfo.UID)
                            }
                            // An online camera shows either the PIN panel or the mask, never both.
                            // An offline camera hides both and shows the offline row.
                            if (deviceInfo.isDeviceOnline()) {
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
                                // A statusTime of -1 is treated like an unknown offline time and
                                // gets the generic offline hint.
                                if (!deviceInfo.isOfflineTimeUnknown() && deviceInfo.statusTime != -1L) {
                                    val DeviceOfflineTime = deviceInfo.getOfflineTime()
                                    val CurrentTime = System.currentTimeMillis()
                                    cameraOfflineTime = when {
                                        // An offline time later than the current clock cannot be
                                        // shown as it is, so it is replaced by the current time
                                        // minus five minutes (5 * 60 * 1000 = 300000 ms). An
                                        // offline time since the start of today shows only hour
                                        // and minute, and anything older shows the full date.
                                        DeviceOfflineTime >= CurrentTime -> DateUtil.formatToHourMinute(CurrentTime - 5 * 60 * 1000)
                                        DeviceOfflineTime >= DateUtil.getTodayStartTime() -> DateUtil.formatToHourMinute(DeviceOfflineTime)
                                        else -> DateUtil.formatToYearMonthDayHourMinute(DeviceOfflineTime)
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
                            // Any device that is neither N10 nor N20 gets the N30 icon.
                            holder.getImageView(R.id.ivKit).setImageResource(
                                if (deviceInfo.isN10()) R.drawable.ic_n10 else if (deviceInfo.isN20()) R.drawable.ic_n20 else R.drawable.ic_n30
                            )
                            // N10 uses its own online flag and shows only tvN10State. Other kits
                            // use isDeviceOnline, and when they are offline they reuse tvN10State
                            // for the offline tag.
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
                                if (deviceInfo.isDeviceOnline()) {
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
                        bannerView = holder.getView(R.id.bannerView)
                        // The banner is set up only while bannerInfoList is null. Later binds keep
                        // the first items and listener even if bannerItems has changed since.
                        if (bannerView?.bannerInfoList == null) {
                            bannerView?.setupBanner(bannerItems)
                            bannerView?.setOnPagerItemClickListener(object : BannerView.OnPagerItemClickListener {
                                override fun onItemClick(view: View?, position: Int, model: BannerView.BannerItem?) {
                                    if (bannerDetail?.getTopBanner() != null && !bannerDetail!!.getTopBanner()!!.isEmpty()) {
                                        var index = position
                                        // With more than one banner item, the pager position runs
                                        // one ahead of the list index, so position 1 maps to
                                        // topBanner index 0. The clamp below keeps position 0 from
                                        // becoming -1.
                                        if (bannerItems.size != 1) {
                                            index = position - 1
                                        }
                                        if (index < 0) {
                                            index = 0
                                        }
                                        BannerDeviceDao.handleBannerClick(
                                            lifecycleScope,
                                            activity,
                                            bannerDetail?.getTopBanner()?.get(index)
                                        )
                                    }
                                }
                            })
                        }
                    }
                    // cloud card
                    7 -> {
                        if (CloudRepository.getInstance().isUnlockAvailable()) {
                            holder.getTextView(R.id.tvUnlock).visibility = View.VISIBLE;
                        } else {
                            holder.getTextView(R.id.tvUnlock).visibility = View.GONE;
                        }
                        // The tip is centered vertically in place of its BELOW rule.
                        val tvTip = holder.getTextView(R.id.tvCloudTip)
                        val params = tvTip.layoutParams as RelativeLayout.LayoutParams
                        params.removeRule(RelativeLayout.BELOW)
                        params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE)
                        // The cloud card is always hidden and sized 0x0, so it takes no space
                        // whatever the unlock state is.
                        holder.itemView.apply { visibility = View.GONE }
                        holder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                    }
                    // video ad
                    8 -> {
                        // Without a banner item the row is left unbound.
                        if (bannerItem == null) return
                        videoView = holder.getView(R.id.videoView)
                        // Closing releases the player and stores false under the video URL as the
                        // preference key.
                        holder.getImageView(R.id.ivClose).setOnClickListener(object : View.OnClickListener{
                            override fun onClick(view: View?) {
                                videoView?.release(true)
                                PreferenceHelper.getInstance().putBoolean(bannerItem!!.videoUrl, false)
                            }
                        })
                        videoView?.setOnClickListener(clickListener)
                        // A playback error locks the banner the same way completion does.
                        // Returning true marks the error as handled by this listener.
                        videoView?.setOnErrorListener(object : IMediaPlayer.OnErrorListener{
                            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                                AntsLog.E("play error")
                                bannerLocked = true
                                notifyDataSetChanged()
                                return true
                            }
                        })
                        holder.getImageView(R.id.ivCover).setOnClickListener(clickListener)
                        holder.getImageView(R.id.ic_play).setOnClickListener(clickListener)
                        holder.getImageView(R.id.ivCover).let {
                            ImageLoader.loadUrl(it.context,bannerItem!!.imageUrl,it,R.drawable.img_camera_pic_def_no_radius)
                        }
                        // Once locked, the video is released and only the cover with its play
                        // controls is shown.
                        if (bannerLocked) {
                            videoView?.release(true)
                            holder.getView<View>(R.id.videoRelative).visibility = View.GONE
                            holder.getView<View>(R.id.rlControl).visibility = View.VISIBLE

                        } else {
                            holder.getView<View>(R.id.rlControl).visibility = View.GONE
                            holder.getView<View>(R.id.videoRelative).visibility = View.VISIBLE
                            // Rebinds happen on every notifyDataSetChanged. Returning here keeps a
                            // playing video from restarting, and it also skips the player setup
                            // below.
                            if (videoView!!.isPlaying) {
                                return
                            } else {
                                // The player is released before the new path is set so that each
                                // bind starts from a fresh player. The video is muted once it is
                                // prepared.
                                videoView?.release(true)
                                videoView?.setVideoPath(bannerItem!!.videoUrl)
                                videoView?.requestFocus()
                                videoView?.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener{
                                    override fun onPrepared(player: IMediaPlayer) {
                                        videoView?.setMute(true)
                                    }
                                })
                                refreshPage()
                                // When playback finishes, the banner is locked and the list is
                                // rebound, so the next bind shows the cover and controls instead
                                // of replaying the video.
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

}
