package com.dorvania.yicamera.fragment

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.devicelist.DeviceListViewModel
import com.dorvania.yicamera.util.DisplayUtil
import com.dorvania.yicamera.view.BannerView
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository
import io.reactivex.schedulers.Schedulers

class DeviceListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.ConnectionListener, View.OnClickListener {

    private var bannerItem: BannerView.BannerItem? = null
    private var bannerView: BannerView? = null
    private val tag = "DeviceListFragment"
    /**
     * deviceList feeds the type 4 rows and deviceInfos feeds the type 5 rows.
     */
    private val deviceList = ArrayList<DeviceInfo>()
    private val deviceInfos = ArrayList<DeviceInfo>()
    /**
     * If either bannerItems or bannerItem is present, one banner row is added at position 0 and
     * every later position shifts by one.
     */
    private var bannerItems = ArrayList<BannerView.BannerItem>()
    private var scrollDistance = 0
    private var scrollRatio = 0f

    /**
     * The ViewModel is scoped to the activity, so other fragments of the same activity share this
     * instance. The first access must come after attach, because requireActivity throws before
     * that.
     */
    private val viewModel: DeviceListViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(DeviceListViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other action delivered to this receiver is ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                refreshNetworkStatus()
                refreshConnectivityState()
            }
        }
    }

    inner class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Each cell adds spacingGap on its inner side, so two neighbouring cells are 15dp apart.
         * The outer edges get 20dp.
         */
        private val spacingEdge = DisplayUtil.dpToPx(20f)
        private val spacingGap = DisplayUtil.dpToPx(7.5f)
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.g0(view)
            val cameraItemType = 5
            val adapter = deviceAdapter
            // The 0-or-1 term adds one row when a banner item or a banner list is present,
            // matching the shift used by the adapter.
            val indexOfFirstCamera =
                when {
                    deviceList.isEmpty() && !isBannerVisible -> 1
                    else -> deviceList.size
                } + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1
            // Only type 5 rows get offsets here. Every other type keeps the zero offsets left by
            // super.
            when (adapter.getItemViewType(itemPosition)) {
                cameraItemType -> {
                    // Even index goes in the left column and odd index in the right. With
                    // deviceList of 3 and a banner present, indexOfFirstCamera is 3 + 1 = 4, so
                    // position 6 gives index 0 (left) and position 7 gives index 1 (right).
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

    inner class DeviceListAdapter : BaseRecyclerAdapter(
        R.layout.item_device_header
    ) {

        override fun getItemCount(): Int {
            // With deviceList of 3, isBannerVisible false, shouldShowNewCloud true, deviceInfos of
            // 4 not yet loaded and a banner present, the count is (3 + 1) + 2 + 4 + 1 = 11.
            val size = when {
                // 摄像机
                deviceList.isEmpty() -> {
                    // When isBannerVisible is set, the device block adds no rows at all, whether
                    // deviceList is empty or not.
                    if (!isBannerVisible) {
                        // 空态摄像机item（ipc list item 大小显示的时候，这个就从为空消失）
                        1 + if (CloudRepository.getInstance().shouldShowNewCloud()) 1 else 0
                    } else {
                        0
                    }
                }
                else -> {
                    if (!isBannerVisible) {
                        deviceList.size + if (CloudRepository.getInstance().shouldShowNewCloud()) 1 else 0
                    } else {
                        0
                    }
                }
            } + 2 + when {
                // An empty deviceInfos still takes one row until isLoaded. After loading, this
                // block adds nothing.
                deviceInfos.isEmpty() -> {
                    if (!isLoaded) 1 else 0
                }
                else -> {
                    if (!isLoaded) deviceInfos.size else 0
                }
            } + if (bannerItems.isEmpty() && bannerItem == null) 0 else 1
            return size
        }

        override fun getItemData(position: Int): Any {
            return when (getItemViewType(position)) {
                4 -> {
                    // Device rows start right after the type 0 row. With a banner present,
                    // position 2 reads deviceList[0]. Without one, position 1 does.
                    deviceList[position - 1 - if (bannerItems.isEmpty() && bannerItem == null) 0 else 1]
                }
                5 -> {
                    val size4kit = deviceInfos
                    var adapterPosition = position - 2
                    val previousCount =
                        (if (deviceList.isEmpty()) {
                            if (!isBannerVisible) 1 else 0
                        } else {
                            if (!isBannerVisible) deviceList.size else 0
                        }) + (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) +
                                if (CloudRepository.getInstance()
                                        .shouldShowNewCloud()
                                ) 1 else 0
                    // With deviceList of 3, isBannerVisible false, a banner present and
                    // shouldShowNewCloud true, previousCount is 3 + 1 + 1 = 5, so position 7 gives
                    // adapterPosition 5 and reads deviceInfos[0]. The positions before it hold the
                    // banner, type 0, three devices, type 7 and type 1.
                    size4kit[adapterPosition - previousCount]
                }
                else -> {
                    super.getItemData(position)
                }
            }
        }

        /**
         * The result of schedule is not kept, which is why this lint check is suppressed.
         */
        @SuppressLint("CheckResult")
        private fun runOnIoThread(description: String) {
            Schedulers.io().createWorker().schedule(FreezeResetTask(description))
        }

        /**
         * Rows run in this order: an optional banner at position 0 (type 8 when bannerItem is set,
         * otherwise type 6 when bannerItems has entries), then a type 0 row, then type 4 device
         * rows or one type 2 row for an empty deviceList, then type 7 when shouldShowNewCloud,
         * then a type 1 row, then type 3 or type 5 rows until isLoaded. Every branch adds the same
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
                    // Position 1 is type 0 when a banner occupies position 0. Without a banner,
                    // the type 0 row sits at position 0 and position 1 already starts the device
                    // block.
                    this == 1 -> {
                        when {
                            bannerItems.isEmpty() && bannerItem == null -> {
                                when {
                                    isBannerVisible -> {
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
                    deviceList.isEmpty() -> {
                        when {
                            isBannerVisible -> {
                                when {
                                    deviceInfos.isEmpty() -> when {
                                        // When isBannerVisible is set, the row at banner offset +
                                        // 1 is type 1. Other rows are type 3 or 5 before isLoaded
                                        // and type 1 after.
                                        !isLoaded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 3
                                        else -> 1
                                    }
                                    else -> when {
                                        !isLoaded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 5
                                        else -> 1
                                    }
                                }
                            }
                            deviceInfos.isEmpty() -> {
                                when {
                                    isLoaded -> {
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
                                                    // With shouldShowNewCloud, the row right after type
                                                    // 7 is type 1. Every later row until isLoaded is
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
                                    isLoaded -> {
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
                            isBannerVisible -> {
                                when {
                                    deviceInfos.isEmpty() -> {
                                        when {
                                            !isLoaded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 3
                                            else -> 1
                                        }
                                    }
                                    else -> {
                                        when {
                                            !isLoaded && this != (if (bannerItems.isEmpty() && bannerItem == null) 0 else 1) + 1 -> 5
                                            else -> 1
                                        }
                                    }
                                }
                            }
                            deviceInfos.isEmpty() -> {
                                when {
                                    isLoaded -> {
                                        when {
                                            // With a banner and deviceList of 3, positions 2
                                            // through 4 are type 4. Position 5 is then type 7 or
                                            // type 1.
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
                                                    // This is the row after type 7. It is type 1 only
                                                    // when shouldShowNewCloud is true, otherwise type 3
                                                    // rows start here.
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
                                    isLoaded -> {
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

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            val lm = recyclerView.layoutManager
            // The span lookup is installed only for a GridLayoutManager. With a span count of 2,
            // type 5 rows fill half a row and every other type fills the full width.
            if (lm is GridLayoutManager) {
                lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        val itemViewType = getItemViewType(position)
                        return when (itemViewType) {
                            // This type must stay in step with cameraItemType in
                            // SpacingDecoration, which sets the left and right offsets for these
                            // half-width cells.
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
    }
}
