package com.dorvania.yicamera.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.config.RegionFlags
import com.dorvania.yicamera.db.DeviceDao
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseActivity
import com.syvolin.base.ui.BaseFragment

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener, BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private lateinit var cameraHeadView: TextView
    private lateinit var contentView: View
    private lateinit var kitHeadText: TextView
    private lateinit var tvKitCount: TextView
    private lateinit var tvCameraCount: TextView
    private var currentScene = SceneDialogFragment2.disarmMode

    private var deviceCount = 0
    private var pageIndex = 0
    private var scrollOffset = 0
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private val allDevices = ArrayList<DeviceInfo>()
    private val kitList = ArrayList<DeviceInfo>()
    private val adapter = DeviceAdapter()
    private lateinit var armedDrawable: Drawable
    private lateinit var warnMode: WarnMode
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var bannerItem: BannerView.BannerItem

    private inner class NetworkChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Network state is updated before the list reloads, so the reload sees the new state.
            if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
                updateNetworkState()
                refreshDeviceList()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as BaseActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        findView<View>(com.yitechnology.kamihome.R.id.ivAddCameraWhite).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.ivAddCameraBlue).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.rlCoveStatus).setOnClickListener(this)
        findView<View>(R.id.rlArmStay).setOnClickListener(this)
        findView<View>(R.id.rlArmAway).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.rlDisarmed).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.rlArmed).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.cloud_reminder).setOnClickListener(this)
        findView<View>(R.id.tv_subscription_expire).setOnClickListener(this)
        findView<View>(R.id.tv_subscription_expire_arrow).setOnClickListener(this)
        findView<View>(R.id.ivCloseCloud).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.rlDisarmCove).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.rlViewAlerts).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.baby_service_activate_remind).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.cloud_manage_remind).setOnClickListener(this)
        contentView = findView<View>(R.id.network_camera_list)
        // Stored scene, falling back to disarm when nothing is saved.
        currentScene = PreferenceHelper.getInstance().getInt("DEVICE_STATE_SCENE", SceneDialogFragment2.disarmMode)
        val scene = PreferenceHelper.getInstance().getInt("DEVICE_STATE_SCENE", SceneDialogFragment2.armMode)
        requireView().findViewById<RelativeLayout>(R.id.rlArmed).isSelected = scene == SceneDialogFragment2.armMode
        requireView().findViewById<TextView>(R.id.tvArmed).setCompoundDrawablesWithIntrinsicBounds(
            if (requireView().findViewById<RelativeLayout>(R.id.rlArmed).isSelected) R.drawable.icon_scene_away_nor else R.drawable.icon_scene_away_pre,
            0, 0, 0
        )
        requireView().findViewById<RelativeLayout>(R.id.rlDisarmed).isSelected = scene == SceneDialogFragment2.disarmMode
        requireView().findViewById<TextView>(R.id.tvDisarmed).setCompoundDrawablesWithIntrinsicBounds(
            if (requireView().findViewById<RelativeLayout>(R.id.rlDisarmed).isSelected) R.drawable.icon_scene_home_nor else R.drawable.icon_scene_home_pre,
            0, 0, 0
        )
        findView<View>(com.yitechnology.kamihome.R.id.rlAlertTitle).setOnClickListener(this)
        findView<View>(R.id.rlSeeDetails).setOnClickListener(this)
        findView<View>(R.id.rlDisarmAlert).setOnClickListener(this)
        findView<View>(com.yitechnology.kamihome.R.id.ivAlermStatus).setOnClickListener(this)
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setPullRefreshEnabled(true)

        // Two-column vertical grid; the cast below keeps it for position lookups while scrolling.
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        gridLayoutManager = requireView().findViewById<RecyclerView>(R.id.rvDeviceList).layoutManager as GridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).i(SpacingDecoration())
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).adapter = adapter
        adapter.setItemClickListener(this)
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setOnHeaderRefreshListener(this)
        // Only the header refreshes; loading more from the footer is off.
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).setIsFooterLoad(false)

        updateHeader()
        // Fade the header and the toolbar icons while the app bar collapses
        requireView().findViewById<AppBarLayout>(R.id.appBar).b { appBarLayout, verticalOffset ->
            if (!RegionFlags.DEFAULT) {
                return@b
            }
            val collapsingToolbarLayout: CollapsingToolbarLayout? = requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar_layout)
            if (collapsingToolbarLayout != null) {
                // A single space keeps the collapsing title blank instead of showing a text.
                collapsingToolbarLayout.title = " "
            }

            // verticalOffset is 0 when expanded and grows more negative as the bar collapses.
            pageIndex = verticalOffset
            // Scene 0 hides the camera header here as well, so the scroll and app-bar paths agree.
            if (getCurrentScene() == 0) {
                requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.GONE
            }
            // Header opacity follows how far the app bar has collapsed. For example, with
            // bannerHeight 300 px and verticalOffset -150, alpha is 0.5; it is clamped to 0..1
            // once the offset passes bannerHeight.
            headerAlpha = (bannerHeight + verticalOffset) * 1.0f / bannerHeight
            if (headerAlpha > 1f) {
                headerAlpha = 1f
            } else if (headerAlpha <= 0f) {
                headerAlpha = 0f
            }
            updateStatusBarStyle()
            // Pull-to-refresh on the header only works while the app bar is fully expanded.
            requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh)?.setIsHeaderLoad(verticalOffset == 0)
            requireView().findViewById<FrameLayout>(R.id.flHeader)?.alpha = headerAlpha
            layoutParams = requireView().findViewById<View>(R.id.rlKitHeader).layoutParams as RelativeLayout.LayoutParams
            // Kit header's bottom margin shrinks by the collapsed distance, reaching 0 when
            // verticalOffset is -bannerHeight.
            layoutParams.bottomMargin = bannerHeight + verticalOffset

            // Icon, text and title updates run only when alpha differs from lastHeaderAlpha.
            if (this.lastHeaderAlpha != headerAlpha) {
                // White and blue add icons cross-fade; their alphas always sum to 1.
                requireView().findViewById<ImageView>(R.id.ivAddCameraWhite)?.setAlpha(headerAlpha)
                requireView().findViewById<ImageView>(R.id.ivAddCameraBlue)?.setAlpha(1 - headerAlpha)
                requireView().findViewById<ImageView>(R.id.ivAlermStatus)?.setAlpha(1 - headerAlpha)
                requireView().findViewById<ImageView>(R.id.ivAlermRight)?.setAlpha(1 - headerAlpha)
                requireView().findViewById<TextView>(R.id.tvWelcome)?.setTextColor(computeBlendColor(headerAlpha))
                animateTitleLayout(headerAlpha)
                applyTitleAnimation(headerAlpha)
            }
            // Changing the margin on the existing layoutParams takes effect only after a new
            // layout pass.
            requireView().findViewById<View>(R.id.rlKitHeader).requestLayout()
        }

        cameraHeadView = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.tvCount) as TextView
        tvKitCount = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<View>(R.id.tvCount) as TextView
        tvCameraCount = requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.tvName) as TextView
        kitHeadText = requireView().findViewById<View>(R.id.rlKitHeader).findViewById<View>(R.id.tvName) as TextView
        requireView().findViewById<View>(R.id.rlCameraHeader).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlCameraHeader).findViewById<View>(R.id.ivMutiPlayer).setOnClickListener(this)
        requireView().findViewById<View>(R.id.rlKitHeader).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rvDeviceList).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scroll callbacks while not resumed are ignored; requireView() throws once the
                // view is gone.
                if (!isResumed) return
                setScrollState((requireView().findViewById<View>(R.id.rlCameraHeader)).height)
                val firstVisibleItem: Int = gridLayoutManager.d2()
                val currentVisibleView: View? = gridLayoutManager.D(firstVisibleItem + 1)

                val lastVisibleItem: Int = gridLayoutManager.h2()

                var firstCompletelyVisibleItem: Int = gridLayoutManager.e2()
                // -1 means no position is fully visible; the row before the last visible one is
                // used instead.
                if (firstCompletelyVisibleItem == -1) {
                    firstCompletelyVisibleItem = lastVisibleItem - 1
                }

                // DEFAULT region decides header visibility from the first visible row; other
                // regions also check the last fully visible row.
                if (RegionFlags.DEFAULT) {
                    if (adapter.getItemViewType(firstVisibleItem) == 6
                        ||
                        adapter.getItemViewType(firstVisibleItem) == 8
                    ) {
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = View.GONE
                    } else {
                        // Scene 0 keeps the camera header hidden whatever row is on top.
                        requireView().findViewById<View>(R.id.rlCameraHeader).visibility = if (getCurrentScene() == 0) View.GONE else View.VISIBLE
                    }
                } else {
                    var lastCompletelyVisibleItemPosition = gridLayoutManager.Y1()
                    // Same -1 fallback, floored at 0 so the adapter is never asked for position
                    // -1.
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
                // For example, with headerOffset 100 and that row's top at 40, y becomes -60; once
                // the top is below headerOffset, y goes back to 0.
                if (dy > 0) {
                    if (adapter.getItemViewType(firstVisibleItem + 1) == 1) {
                        // A missing view for the next position fails here instead of being
                        // skipped.
                        if (currentVisibleView == null) throw NullPointerException()
                        if (currentVisibleView.top <= headerOffset) {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = -(headerOffset - currentVisibleView.top).toFloat()
                        } else {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        }
                    }
                    // Rows of type 1 or 5 switch the header to the smart-kit label and device
                    // status. Any other type shows the camera label and online ratio.
                    when (adapter.getItemViewType(firstVisibleItem)) {
                        1, 5 -> {
                            tvCameraCount.text = this@DeviceListFragment.getString(R.string.system_group_smartkits)
                            tvKitCount.text = DeviceDao.getInstance().deviceStatusText
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        } else -> {
                        tvCameraCount.text = this@DeviceListFragment.getString(R.string.system_camera)
                        tvKitCount.text = DeviceDao.getInstance().onlineDeviceRatio
                    }
                    }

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
                        if (currentVisibleView.top <= headerOffset) {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = -(headerOffset - currentVisibleView.top).toFloat()
                        } else {
                            requireView().findViewById<View>(R.id.rlCameraHeader).y = 0F
                        }
                    }
                    when (adapter.getItemViewType(firstVisibleItem)) {
                        1, 5 -> {
                            tvCameraCount.text = this@DeviceListFragment.getString(R.string.system_group_smartkits)
                            tvKitCount.text = DeviceDao.getInstance().deviceStatusText
                        } else -> {
                        tvCameraCount.text = this@DeviceListFragment.getString(R.string.system_camera)
                        tvKitCount.text = DeviceDao.getInstance().onlineDeviceRatio
                    }
                    }
                    // kitSize counts the rows ahead of the kit section: one for services or the
                    // service card if any, one more, then one per device. An empty device list
                    // with no banner still takes one row.
                    var kitSize = if (serviceList.isEmpty() && serviceCard == null) 0 else 1
                    kitSize += 1
                    kitSize += if (deviceList.isEmpty() && !isBannerVisible) //设备列表没数据
                        1
                    else
                        deviceList.size

                    // The kit header stays visible only while the first fully visible row is
                    // before kitSize. For example, with services and 3 devices, kitSize is 1 + 1 +
                    // 3 = 5, so the header hides from position 5 on.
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
        // Runs once: the listener removes itself after bannerHeight is set. If refreshWarnStatus
        // throws first, removal is skipped and this runs again on the next layout pass.
        requireView().findViewById<FrameLayout>(R.id.flHeader).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                try {
                    if (RegionFlags.DEFAULT) {
                        // For example, 202dp - 30dp - 50dp leaves 122dp of banner in which the
                        // header fades. Outside the DEFAULT region it is 0, and the offset
                        // listener returns early there.
                        bannerHeight = resources.getDimensionPixelSize(R.dimen.height_202dp) -
                                resources.getDimensionPixelSize(R.dimen.height_30dp) -
                                resources.getDimensionPixelSize(R.dimen.height_50dp)
                    } else {
                        bannerHeight = 0
                    }
                    refreshWarnStatus()
                    (requireView().findViewById<FrameLayout>(R.id.flHeader)).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    layoutParams = requireView().findViewById<View>(R.id.rlKitHeader).layoutParams as RelativeLayout.LayoutParams
                    // Starting margin equals bannerHeight, matching bannerHeight + verticalOffset
                    // with the app bar fully expanded (offset 0).
                    layoutParams.bottomMargin = bannerHeight
                    requireView().findViewById<View>(R.id.rlKitHeader).requestLayout()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // The !! throws if the reminder view is not in this layout.
        findView<View>(com.yitechnology.kamihome.R.id.e911_reminder)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showProgress()
                helperProxy.refresh(true)
            }
        })
        // Listeners and adapter are attached before the first refresh starts, so its callback
        // reaches this fragment.
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        requireView().findViewById<RecyclerViewPullToRefresh>(R.id.recyclerRefresh).startRefresh()
        refreshView()
    }

}
