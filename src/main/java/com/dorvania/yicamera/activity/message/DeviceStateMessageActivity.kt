/*
 * Shows device state messages in a pull-to-refresh list, grouped under day headers. A header pull
 * fetches messages newer than the stored latest time and puts them at the front of messages. A
 * footer pull fetches messages from before the oldest loaded one and appends them. Either path
 * then rebuilds displayList from messages through insertDateHeaders and notifies the adapter,
 * which reads only displayList. Header rows are MessageInfo objects whose headerDate is set, and
 * this is how the adapter tells them apart from content rows.
 */
package com.dorvania.yicamera.activity.message

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.PlayerActivity
import com.dorvania.yicamera.bean.MessageInfo
import com.dorvania.yicamera.db.DeviceManager
import com.dorvania.yicamera.db.MessageManager
import com.dorvania.yicamera.network.ResultCallback
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.ui.SimpleBarRootActivity
import com.syvolin.base.view.AlertPullToRefresh
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedList

open class DeviceStateMessageActivity:SimpleBarRootActivity() {
    /**
     * Raw loaded messages with no header rows. Fetches of newer messages go to the front and
     * fetches of older ones go to the end, so loadOlderMessages treats last() as the oldest loaded
     * message.
     */
    private val messages = ArrayList<MessageInfo>()
    /**
     * 需要显示的List
     */
    private val displayList = LinkedList<MessageInfo>()
    /**
     * View type ids returned by getItemViewType. 0 selects the date title layout and 1 selects the
     * message layout.
     */
    private var dateViewType = 0
    private val contentViewType = 1

    private lateinit  var recyclerView:RecyclerView
    private lateinit  var recyclerRefresh:AlertPullToRefresh     //刷新
    private lateinit var adapter:BaseRecyclerAdapter


    /**
     * Times are in seconds, which is why currentTimeMillis is divided by 1000. The +1 leaves out
     * the message already stored at latestTime: with a latestTime of 1000, the range starts at
     * 1001. The fallback window is 92 × 86400 = 7,948,800 seconds.
     */
    private fun loadLatestMessages() {
        val latestTime = MessageManager.instance.getLatestTime()
        val endTime = System.currentTimeMillis() / 1000
        // Without a stored latest time, look back 92 days
        MessageManager.instance.fetchMessages(
            if (latestTime > 0) latestTime + 1 else endTime - 92 * 24 * 3600L,
            endTime,1, 20, true,
            object : ResultCallback<List<MessageInfo>>() {
                // A failure only ends the header refresh. messages and displayList stay as they
                // were.
                override fun onFailure(code: Int, bundle: Bundle) {
                    recyclerRefresh.onHeaderRefreshComplete()
                }

                override fun onSuccess(code: Int, list: List<MessageInfo>) {
                    // New results are inserted at the front and the list is never cleared, so the
                    // whole display is rebuilt afterwards.
                    messages.addAll(0, list)
                    // If the fetch returns nothing and nothing was loaded before, up to 20
                    // messages are taken from queryMessages(0, 20) so the screen is not left
                    // empty.
                    if (messages.size == 0) {
                        messages.addAll(MessageManager.instance.queryMessages(0, 20))
                    }
                    insertDateHeaders()
                    adapter.notifyDataSetChanged()
                    recyclerRefresh.onHeaderRefreshComplete()
                    // Messages are marked read only on success, after the list has been updated.
                    MessageManager.instance.markAllRead()
                }
            })
    }



    private fun loadOlderMessages() {
        // Older messages are fetched relative to the oldest loaded one, so nothing is fetched
        // while the list is empty. The -1 keeps the oldest loaded message out of the next range.
        if (messages.isEmpty()) {
            recyclerRefresh.onFooterRefreshComplete()
            return
        }
        // The window covers the 92 days that end just before the oldest message. For example, an
        // oldest time of 1,700,000,000 gives startTime 1,699,999,999 and a range start of
        // 1,692,051,199.
        val startTime = messages.last().time-1
        MessageManager.instance.fetchMessages(
            startTime - 92 * 24 * 3600L, startTime ,1, 20, false,
            object : ResultCallback<List<MessageInfo>>() {
                override fun onFailure(code: Int, bundle: Bundle) {
                    recyclerRefresh.onFooterRefreshComplete()
                }

                override fun onSuccess(code: Int, list: List<MessageInfo>) {
                    messages.addAll(list)
                    insertDateHeaders()
                    adapter.notifyDataSetChanged()
                    recyclerRefresh.onFooterRefreshComplete()
                }
            })
    }

    /**
     * A header is inserted before the first message and again wherever the day changes between
     * neighbouring messages. A day that shows up in two separate runs therefore gets two headers.
     * Day keys are year × 10000 + month × 100 + day, which is unique because month and day are
     * both below 100. Calendar.MONTH counts from 0, hence the +1.
     */
    private fun insertDateHeaders() {
        displayList.clear()
        if (messages.isNotEmpty()) {
            val firstItem = messages.first()
            val firstData = MessageInfo()
            val c = Calendar.getInstance()
            // today and yesterday are computed once for each rebuild, in the device's default time
            // zone.
            val today = c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]
            c.add(Calendar.DAY_OF_MONTH, -1)
            val yesterday = c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]
            // The same Calendar is reused only after yesterday has been read. Message times are in
            // seconds, so they are multiplied by 1000.
            c.timeInMillis = firstItem.time * 1000
            var prevKey = c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]

            // The keys are compared with the keys of today and of the previous calendar day, so
            // month and year boundaries are handled. Other days show the formatted date.
            firstData.headerDate = when (prevKey){
                today -> getString(R.string.album_today)
                yesterday -> getString(R.string.album_yesterday)
                else -> String.format(getString(R.string.system_date), (c[Calendar.MONTH] + 1).toString(), c[Calendar.DAY_OF_MONTH].toString())
            }

            displayList.add(firstData)
            displayList.add(firstItem)

            for (i in 1 until messages.size) {
                val messageInfo = messages[i]

                c.timeInMillis = messageInfo.time * 1000
                val key = c[Calendar.YEAR] * 10000 + (c[Calendar.MONTH] + 1) * 100 + c[Calendar.DAY_OF_MONTH]

                // prevKey tracks the day of the previous message, so a new header row goes in only
                // when the day changes.
                if (prevKey != key) {
                    prevKey = key

                    val date = MessageInfo()
                    date.headerDate = when (key){
                        today -> getString(R.string.album_today)
                        yesterday -> getString(R.string.album_yesterday)
                        else -> String.format(getString(R.string.system_date), (c[Calendar.MONTH] + 1).toString(), c[Calendar.DAY_OF_MONTH].toString())
                    }

                    displayList.add(date)
                }
                displayList.add(messageInfo)
            }
        }
    }


    private fun initView() {
        recyclerRefresh = findView(R.id.recyclerRefresh)
        recyclerView = findView(R.id.recyclerView)
        recyclerRefresh.setOnFooterRefreshListener { loadOlderMessages() }
        recyclerRefresh.setOnHeaderRefreshListener {
            loadLatestMessages()
        }
        recyclerView.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@DeviceStateMessageActivity)
            this@DeviceStateMessageActivity.adapter = object : BaseRecyclerAdapter(R.layout.item_device_state) {
                override fun getItemViewType(position: Int): Int {
                    // An empty or null headerDate marks a content row.
                    return if (TextUtils.isEmpty(displayList[position].headerDate)) contentViewType else dateViewType
                }

                override fun getItemCount(): Int = displayList.size

                @SuppressLint("SetTextI18n")
                override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
                    val item = displayList[position]
                    val viewType = getItemViewType(position)
                    if (viewType == dateViewType) {
                        holder.getTextView(R.id.tvDate).text = item.headerDate
                    }else {
                        // The label is the device's panelId when the uid matches a known device.
                        // Otherwise it is the deviceName stored in the message.
                        val deviceInfo = DeviceManager.getInstance().getDeviceByUid(item.uid)
                        // subType chooses the string template. tvSetting is shown only for subType
                        // 1. Its visibility is set on every bind because holders are reused, but
                        // the else branch leaves it unchanged and shows empty text.
                        val messageText = when (item.subType) {
                            0 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                String.format(getString(R.string.notification_offline),if (deviceInfo == null) item.deviceName else deviceInfo.panelId)
                            }
                            1 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.VISIBLE
                                // The first three entries of parseExtra's result fill the
                                // template's remaining placeholders.
                                val detailList = item.parseExtra()
                                String.format(getString(R.string.notification_w10_wastingPowerHint02),if (deviceInfo == null) item.deviceName else deviceInfo.panelId,detailList[0],detailList[1],detailList[2] )
                            }
                            2 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                String.format(getString(R.string.notification_networkSpeed_low),if (deviceInfo == null) item.deviceName else deviceInfo.panelId)
                            }
                            3 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                String.format(getString(R.string.notification_W10_temperatureHigh),if (deviceInfo == null) item.deviceName else deviceInfo.panelId)
                            }
                            4 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                String.format(getString(R.string.notification_W10_temperatureLow),if (deviceInfo == null) item.deviceName else deviceInfo.panelId)
                            }
                            5 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                String.format(getString(R.string.notification_w10_wastingPowerHigh01),if (deviceInfo == null) item.deviceName else deviceInfo.panelId)
                            }
                            6,7 -> {
                                holder.getTextView(R.id.tvSetting).visibility = View.GONE
                                "${if (deviceInfo == null) item.deviceName else deviceInfo.panelId}："+getString(R.string.notification_battery_power)
                            }
                            else -> {
                                ""
                            }
                        }
                        holder.getTextView(R.id.tvMessage).text = messageText

                    }

                }

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // Date rows inflate their own title layout. All other rows are created by
                    // BaseRecyclerAdapter.
                    return if (viewType == dateViewType) {
                        BaseRecyclerAdapter.ViewHolder(
                            LayoutInflater.from(parent.context).inflate(
                                R.layout.item_device_general_date_title,
                                parent,
                                false
                            )
                        )
                    } else super.onCreateViewHolder(parent, viewType)
                }
            }
            // Inside run, a bare adapter means RecyclerView.adapter. The field is therefore
            // assigned through the qualified this first and then set on the view.
            adapter = this@DeviceStateMessageActivity.adapter
        }
        recyclerRefresh.run {
            // Both header and footer loading are enabled, matching the two listeners registered
            // above.
            setIsHeaderLoad(true)
            setIsFooterLoad(true)
            setPermitToRefreshNoChildView(true)
            setmFooterTextId(R.string.alert_hint_refreshRelease)
            setmHeaderTextId(R.string.alert_hint_refreshRelease)
            // The listeners are set before this, so the header refresh started when the screen
            // opens goes through loadLatestMessages.
            startHeaderRefresh()
        }
        adapter.setItemClickListener(object :BaseRecyclerAdapter.ConnectionListener{
            override fun onItemClick(view: View, position: Int) {
                // The position indexes displayList, so header rows are counted too. Only a subType
                // 1 message opens PlayerActivity, passing its uid under "uid".
                val item = displayList[position]
                if (item.subType == 1) {
                    val intent = Intent(baseContext, PlayerActivity::class.java)
                    intent.putExtra("uid", item.uid)
                    startActivity(intent)
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before initView, because initView looks up views in this
        // layout.
        setContentView(R.layout.activity_device_message)
        setTitle(R.string.system_deviceRemind)
        initView()

    }


}
