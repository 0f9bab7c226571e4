/*
 * Builds a discover screen with two three-column grids of MenuItem entries and a cloud banner.
 * Each grid click dispatches on the item's type code to a tracking event, and then to an activity
 * or the cloud plan page. The banner records a preference flag and opens an H5 page. initItems
 * must fill both lists before initViews binds adapters that read them. The message flag set
 * through setMessageSelected redraws the second grid while its adapter exists.
 */
package com.dorvania.yicamera.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.StoreActivity
import com.dorvania.yicamera.activity.album.AlbumActivity
import com.dorvania.yicamera.activity.camera.share.DeviceSharePreviewActivity
import com.dorvania.yicamera.activity.message.MessageActivity
import com.dorvania.yicamera.activity.smartservice.SmartServiceActivity
import com.dorvania.yicamera.base.MessageHelper
import com.dorvania.yicamera.base.StatisticHelper
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.prefs.PreferenceHelper
import com.syvolin.base.ui.BaseFragment
import com.syvolin.cloud.newCloud.image.CloudRepository

import java.util.ArrayList

/**
 * 发现
 */

class DiscoverFragment : BaseFragment(), View.OnClickListener {
    /**
     * Sets the selected state of the messages icon, which the layout can use to show an unread
     * marker.
     */
    private var messageSelected = false

    /**
     * Holds the entries for the smart grid. otherItems holds the entries for the second grid.
     */
    private val smartItems = ArrayList<MenuItem>()
    private val otherItems = ArrayList<MenuItem>()

    private var otherAdapter: BaseRecyclerAdapter? = null

    /**
     * The type field is the code the click handlers switch on: 0 and 5 go in the smart grid, and 1
     * to 4 go in the other grid.
     */
    private class MenuItem(private val type: Int, private val iconRes: Int, private val textRes:Int) {
        fun getTextRes(): Int {
            return textRes
        }
        fun getIconRes(): Int {
            return iconRes
        }
        fun getType(): Int {
            return type
        }
    }

    private fun initItems(){
        // Clearing first keeps the lists from growing duplicate entries when the view is created
        // again.
        smartItems.clear()
        smartItems.add(MenuItem(0,R.drawable.discover_cloud_setting,R.string.profile_cloud_settings))
        smartItems.add(MenuItem(5,R.drawable.discovery_smart_service,R.string.discover_smart_service))

        otherItems.clear()
        otherItems.add(MenuItem(1,R.drawable.discover_messages,R.string.discover_messages))
        otherItems.add(MenuItem(2,R.drawable.discover_share_setting,R.string.share_management_title))
        otherItems.add(MenuItem(3,R.drawable.discover_album,R.string.discover_album))
        otherItems.add(MenuItem(4,R.drawable.discover_store,R.string.discover_store))
    }
    private fun initViews(){
        // Assumes the layout always has cloud_rl; a missing view throws here.
        val cloudLayout = findView<View>(R.id.cloud_rl)!!
        cloudLayout.setOnClickListener(this)


        // smart area
        val recyclerViewSmart = requireView().findViewById<RecyclerView>(R.id.discover_rv_smart)
        recyclerViewSmart.layoutManager = GridLayoutManager(activity, 3)
        val smartAdapter= object :BaseRecyclerAdapter(R.layout.discover_item){
            override fun getItemCount() = smartItems.size

            override fun onBindViewData(holder: ViewHolder, position: Int) {
                holder.getImageView(R.id.item_icon_iv).setImageResource(smartItems[position].getIconRes())
                holder.getTextView(R.id.item_desc_tv).setText(smartItems[position].getTextRes())
            }
        }
        smartAdapter.setItemClickListener(object :BaseRecyclerAdapter.ConnectionListener{
            override fun onItemClick(convertView: View?, position: Int) {
                // Dispatches on the item's type, not its position, so reordering the list does not
                // change what each tile opens.
                when(smartItems[position].getType()) {
                    0 -> {
                        //云服务管理
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_CLOUD_MANAGE_CLICK)
                        CloudRepository.getInstance().openPlanPage()

                    }
                    5 -> {
                        //智能服务
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_SMART_SERVICE_CLICK)
                        startActivity(Intent(context, SmartServiceActivity::class.java))
                    }
                }
            }
        })
        recyclerViewSmart.adapter = smartAdapter

        // other area
        val recyclerViewMenu = requireView().findViewById<RecyclerView>(R.id.discover_rv_other)
        recyclerViewMenu.layoutManager = GridLayoutManager(activity, 3)
        val adapter= object :BaseRecyclerAdapter(R.layout.discover_item){
            override fun getItemCount() = otherItems.size

            override fun onBindViewData(holder: ViewHolder, position: Int) {
                holder.getImageView(R.id.item_icon_iv).setImageResource(otherItems[position].getIconRes())
                holder.getTextView(R.id.item_desc_tv).setText(otherItems[position].getTextRes())
                // Only the messages tile reflects messageSelected, and it is re-applied each time
                // that tile is bound.
                if (otherItems[position].getType() == 1){
                    holder.getImageView(R.id.item_icon_iv).isSelected = messageSelected
                }
            }
        }
        // Stores the adapter so setMessageSelected can refresh the grid later.
        otherAdapter=adapter
        adapter.setItemClickListener(object :BaseRecyclerAdapter.ConnectionListener{
            override fun onItemClick(convertView: View?, position: Int) {
                when(otherItems[position].getType()) {
                    1 -> {
                        //消息
                        setMessageSelected(false)
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_MESSAGE_CLICK)
                        MessageHelper.onOpenMessages()
                        startActivity(Intent(activity, MessageActivity::class.java))
                    }
                    2 -> {
                        //分享设置
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_SHARE_MANAGEMENT_CLICK)
                        startActivity(Intent(activity, DeviceSharePreviewActivity::class.java))
                    }
                    3 -> {
                        //设备相册
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_ALBUM_CLICK)
                        val intent = Intent(mActivity, AlbumActivity::class.java)
                        startActivity(intent)
                    }
                    4 -> {
                        //商城
                        StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_STORE_CLICK)
                        startActivity(Intent(activity, StoreActivity::class.java))
                    }
                }
            }
        })
        recyclerViewMenu.adapter = adapter
    }



    /**
     * Callable from outside. Before the view exists or after onDestroyView, otherAdapter is null,
     * so the flag is stored but no redraw happens until the grid is bound again.
     */
    fun setMessageSelected(messageSelected: Boolean) {
        this.messageSelected = messageSelected
        otherAdapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        if (v.id==R.id.cloud_rl){
            StatisticHelper.trackClickEvent(activity, StatisticHelper.ClickEvent.DISCOVER_CLOUD_PURCHASE_CLICK)

            // Records that the cloud introduction was opened, before the web page starts.
            PreferenceHelper.getInstance().putBoolean("IS_CLOUD_INTRODUCTION_CLICKED", true)
            val intent = Intent(activity, H5Activity::class.java)
            // The H5 page to open is passed as the "path" extra.
            intent.putExtra("path", "https://www.camera-vendor.example/newapi/#/cloudApp1")
            startActivity(intent)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_discover, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lists must be filled before initViews creates the adapters that size and bind from
        // them.
        initItems()
        initViews()
    }



    override fun onDestroyView() {
        // Drops the adapter with the view, so a later setMessageSelected does not notify a grid
        // that no longer exists.
        otherAdapter = null
        super.onDestroyView()
    }
}
