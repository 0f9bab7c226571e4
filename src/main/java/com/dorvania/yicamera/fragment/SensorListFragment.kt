/*
 * Lists N20 and N30 devices as cards, each showing the time and kind of its latest warn-mode
 * event. When no such device exists, it shows a single help tutorial card instead. The EventBus
 * subscription is opened in onCreate and disposed in onDestroy. Each DeviceListEvent rebuilds the
 * list from DeviceManager and requests every listed device's warn mode; replies fill a map keyed
 * by uid, and the adapter is redrawn once all requests have answered. Pull-to-refresh only posts a
 * RefreshEvent2, and the list itself changes only when a DeviceListEvent arrives. Tapping a device
 * card opens its detail page.
 */
package com.dorvania.yicamera.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.StatisticHelper
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.bean.WarnMode
import com.dorvania.yicamera.bean.YiEvent
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.kami_h5.KamiH5Activity
import com.dorvania.yicamera.network.ResultCallback
import com.dorvania.yicamera.network.WarnModeRequester
import com.dorvania.yicamera.util.TimeUtil
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh
import com.syvolin.base.EventBus
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.event.DeviceListEvent
import com.syvolin.base.event.RefreshEvent2
import com.syvolin.base.ui.BaseFragment
import com.syvolin.log.AntsLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class SensorListFragment : BaseFragment(), RecyclerViewPullToRefresh.OnHeaderRefreshListener,
    BaseRecyclerAdapter.OnItemClickListener {

    companion object {
        private val TAG = SensorListFragment::class.java.simpleName
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: BaseRecyclerAdapter
    private lateinit var refreshView: RecyclerViewPullToRefresh
    /**
     * Holds the bus subscription so that onDestroy can dispose it.
     */
    private var subscription: Disposable? = null
    /**
     * Backs the adapter, so adapter positions index straight into this list; loadDevices clears
     * and refills it.
     */
    private val devices = ArrayList<DeviceInfo>()
    /**
     * Holds the latest warn mode for each uid. Nothing here removes entries, so a uid keeps its
     * last reply across reloads.
     */
    private val warnModes = HashMap<String, WarnMode>()
    /**
     * When devices exist, every row is type 1; otherwise the only row is type 2, the help card.
     */
    private val deviceItemType = 1
    private val helpItemType = 2

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findView<View>(R.id.emptyView)
        refreshView = findView(R.id.recyclerRefresh)
        refreshView.setOnHeaderRefreshListener(this)
        recyclerView = findView(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // The adapter has to be built before the click listener is set on it and before it is
        // attached to the RecyclerView.
        initAdapter()
        adapter.setItemClickListener(this)
        recyclerView.adapter = adapter
    }

    private fun initAdapter() {
        adapter = object : BaseRecyclerAdapter(R.layout.sensor_item_layout) {
            override fun getItemCount(): Int {
                // An empty device list still reports one row, so the help card has a place to
                // appear.
                return if (devices.isNotEmpty()) devices.size else 1
            }

            override fun getItemViewType(i: Int): Int {
                // The type depends only on whether any devices exist, not on the position.
                return if (devices.isNotEmpty()) deviceItemType else helpItemType
            }

            override fun onBindViewData(viewHolder: ViewHolder, i: Int) {
                val type = getItemViewType(i)
                // Help rows are fully set up in onCreateViewHolder, so binding only has work to do
                // for device rows.
                if (type != helpItemType) {
                    bindDeviceItem(viewHolder, i)
                }
            }

            override fun onCreateViewHolder(
                viewGroup: ViewGroup,
                i: Int
            ): RecyclerView.ViewHolder {
                // Here i is the view type: type 2 inflates the help layout with the sensor
                // tutorial image, and any other type falls back to the base adapter's holder.
                return when (i) {
                    helpItemType -> {
                        val view = LayoutInflater.from(viewGroup.context)
                            .inflate(R.layout.item_play_help, viewGroup, false)
                        val imageView =
                            view.findViewById<ImageView>(R.id.ivCameraPic)
                        imageView.setImageResource(R.drawable.help_tutorial_sensor_bg)
                        ViewHolder(view)
                    }
                    else -> super.onCreateViewHolder(viewGroup, i)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is made once per fragment instance and matches the dispose in
        // onDestroy.
        subscribeRefreshEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.devices_list_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        unsubscribeRefreshEvents()
    }

    // Refreshes the list once every device has answered, successfully or not.
    private fun fetchWarnModes() {
        // One request is sent per device and the count drops on each answer, success or failure;
        // for example 3 devices refresh after the third reply. With no devices no request is sent,
        // so refreshUI is called directly.
        val size = devices.size
        // Every callback captures this single counter, so all replies decrement the same value.
        var resultSize = size
        if (size == 0)
            refreshUI()
        for (deviceInfo in devices) {
            WarnModeRequester.create(false).getWarnMode(deviceInfo.uid, object :
                ResultCallback<WarnMode>() {
                override fun onFailure(errorCode: Int, any: Bundle?) {
                    if (--resultSize <= 0)
                        refreshUI()
                }

                override fun onSuccess(resultCode: Int, result: WarnMode) {
                    // The reply is stored under the uid the result reports, not the uid that was
                    // requested.
                    resultSize--
                    warnModes[result.uid] = result
                    if (resultSize <= 0)
                        refreshUI()
                }
            })
        }
    }


    private fun subscribeRefreshEvents() {
        subscription = EventBus.getInstance().toObservable(DeviceListEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<DeviceListEvent> {
                override fun accept(t: DeviceListEvent?) {
                    // Stops the pull-to-refresh header before the list is rebuilt.
                    refreshView.onHeaderRefreshComplete()
                    loadDevices()
                }
            })
    }

    private fun loadDevices() {
        // Reads a copy from DeviceManager. A null or empty copy leaves devices empty, and
        // fetchWarnModes then refreshes at once, which shows the help card.
        val list = DeviceManager.getInstance().deviceListCopy
        devices.clear()
        if (list != null && !list.isEmpty()) {
            for (deviceInfo in list) {
                // Only N20 and N30 devices are kept.
                if (deviceInfo.isN20() || deviceInfo.isN30())
                    devices.add(deviceInfo)
            }
        }
        fetchWarnModes()
    }

    private fun unsubscribeRefreshEvents() {
        val currentSubscription = subscription
        if (currentSubscription != null && !currentSubscription.isDisposed) {
            currentSubscription.dispose()
        }
    }

    private fun bindDeviceItem(viewHolder: BaseRecyclerAdapter.ViewHolder, i: Int) {
        // Ignores positions outside the current device list.
        if (i < 0 || i >= devices.size) return
        // The first card gets its own background; every later card shares the standard one.
        viewHolder.itemView?.setBackgroundResource(
            if (i == 0)
                R.drawable.device_first_card_bg
            else R.drawable.device_card_bg
        )
        val device = devices[i]
        val tvGatewayName = viewHolder.itemView.findViewById<TextView>(R.id.tvGatewayName)
        tvGatewayName.text = device.nickName
        // The name view's selected state follows the device's online flag.
        tvGatewayName.isSelected = device.online

        val ivDeviceImg = viewHolder.itemView.findViewById<ImageView>(R.id.ivDeviceImg)
        if (device.isN20()) {
            ivDeviceImg.setImageResource(R.drawable.choose_camera_type_n20)
        }

        if (device.isN30()) {
            ivDeviceImg.setImageResource(R.drawable.choose_camera_type_n30)
        }

        val tvGatewayEvent = viewHolder.itemView.findViewById<TextView>(R.id.tvGatewayEvent)
        // With no stored warn mode, the event line is hidden but still takes up its space
        // (INVISIBLE).
        val mode = warnModes[device.uid]
        if (mode != null) {
            tvGatewayEvent.visibility = View.VISIBLE
            // mode.time is multiplied by 1000 before formatting; for example, 90 becomes 90000.
            val time = TimeUtil.formatTime(mode.time * 1000, context)

            // Other type codes show no event text.
            when (mode.type) {
                0x0301 -> {
                    tvGatewayEvent.text = getString(R.string.sensors_tip_remove, time)
                }
                0x0401 -> {
                    tvGatewayEvent.text = getString(R.string.sensors_tip_motion, time)
                }
                0x0201 -> {
                    tvGatewayEvent.text = getString(R.string.sensors_tip_open, time)
                }
                0x0202 -> {
                    tvGatewayEvent.text = getString(R.string.sensors_tip_close, time)
                }
                else -> {
                    tvGatewayEvent.text = ""
                }
            }
            // For an offline device, the offline message replaces any event text chosen above and
            // gets the offline colour; an online device keeps its event text in the other colour.
            if (device.online.not()) {
                tvGatewayEvent.text = getString(R.string.paring_n10_bind_device_offline)
                tvGatewayEvent.setTextColor(resources.getColor(R.color.color_FF9D00))
            } else {
                tvGatewayEvent.setTextColor(resources.getColor(R.color.color_00BAAD))
            }
        } else {
            tvGatewayEvent.visibility = View.INVISIBLE
        }
    }

    override fun onHeaderRefresh(recyclerViewPullToRefresh: RecyclerViewPullToRefresh) {
        // Only posts a RefreshEvent2; the header is stopped later, when a DeviceListEvent is
        // handled.
        EventBus.getInstance().post(RefreshEvent2())
    }

    override fun onItemClick(view: View, i: Int) {
        // The help row has no device behind it, so clicks on it are ignored.
        if (adapter.getItemViewType(i) != helpItemType) {
            val device = devices.get(i)
            // Both calls need the fragment to be attached, because activity is cast and asserted
            // non-null.
            KamiH5Activity.launch(activity as Activity, device, KamiH5Activity.pageDeviceDetail)
            StatisticHelper.onEvent(activity!!.applicationContext, YiEvent.Kami_sensor)
        }
    }

    fun refreshUI() {
        // The refresh is skipped when the fragment has no activity. Otherwise the full data-set
        // notify is posted through handler instead of running inline inside the warn-mode
        // callback.
        if (activity != null) {
            handler.post(object : Runnable {
                public override fun run() {
                    AntsLog.d(TAG, " refreshUI post")
                    adapter.notifyDataSetChanged()
                }
            })
        }
    }


}
