/*
 * Presents the smart-service screen. It has a collapsing header whose name text and block fade as
 * the app bar collapses, a purchase section that depends on VIP status, and a fixed list of five
 * services. initItems fills items before the adapter is attached, and the adapter reads items by
 * position. onWindowFocusChanged measures scrollRange, which the app-bar offset listener uses to
 * compute the fade. Tapping a service opens a device list for that service type, except the
 * faster-video entry, which opens a web page.
 */
package com.dorvania.yicamera.activity.smartservice

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorvania.yicamera.R
import com.dorvania.yicamera.base.UserManager
import com.dorvania.yicamera.bean.SmartServiceItem
import com.google.android.material.appbar.AppBarLayout
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.h5.H5Activity
import com.syvolin.base.ui.BaseActivity
import com.syvolin.log.AntsLog
import kotlinx.android.synthetic.main.activity_smart_service.*

class SmartServiceActivity : BaseActivity(), BaseRecyclerAdapter.ConnectionListener, View.OnClickListener{

    // Collapsible distance in pixels; it stays 0 until the window first gains focus.
    private var scrollRange = 0

    private val items = ArrayList<SmartServiceItem>()

    private inner class SmartServiceAdapter : BaseRecyclerAdapter(R.layout.layout_smart_service_item) {

        override fun getItemCount(): Int = items.size

        // Icon and title come from resource ids; the description is an already resolved string.
        override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder?, position: Int) {
            holder?.itemView?.findViewById<ImageView>(R.id.iv_smart_service)?.setImageResource(items[position].iconRes)
            holder?.itemView?.findViewById<TextView>(R.id.tv_smart_service_title)?.text = this@SmartServiceActivity.getString(items[position].titleRes)
            holder?.itemView?.findViewById<TextView>(R.id.tv_smart_service_desc)?.text = items[position].desc
        }

    }

    private val adapter = SmartServiceAdapter()

    // Maps the app-bar offset (0 when expanded, negative while collapsing) to a value from 0 to 1.
    // With scrollRange 400, offset 0 gives ratio 1 and alpha 0, and offset -200 gives 0.5. Offset
    // -380 gives ratio 0.05, which is snapped to 0, so alpha is 1.
    private fun computeScrollAlpha(verticalOffset: Int) = 1 - ((verticalOffset + scrollRange) * 1f / scrollRange).let {
        if (it < 0.1f) { // values below 0.1 count as 0
            0f
        } else {
            it
        }
    }


    @TargetApi(Build.VERSION_CODES.O)
    private fun blendTextColor(alpha: Float): Int {
        val r = Color.red(0xffffff)
        val g = Color.green(0xffffff)
        val b = Color.blue(0xffffff)
        val dr = Color.red(0x242424)
        val dg = Color.green(0x242424)
        val db = Color.blue(0x242424)
        return Color.rgb((r - (r - dr) * alpha).toInt(), (g - (g - dg) * alpha).toInt(), (b - (b - db) * alpha).toInt())
    }


    // The order here is the display order, and onItemClick indexes items by the same position.
    private fun initItems() {
        items.add(SmartServiceItem(SMART_SERVICE_TYPE_ALARM_SETTING, R.string.smart_service_item_alarm_setting,
                R.drawable.ic_smart_service_alarm_setting, getString(R.string.smart_service_item_desc_alarm_setting)))
        items.add(SmartServiceItem(SMART_SERVICE_TYPE_TIMELAPES, R.string.smart_service_item_timelapes,
                R.drawable.ic_smart_service_timelapse, getString(R.string.smart_service_item_desc_timelapes)))
        items.add(SmartServiceItem(SMART_SERVICE_TYPE_ECHO_SHOW, R.string.smart_service_item_echo_show,
                R.drawable.ic_smart_service_echo_show, getString(R.string.smart_service_item_desc_echo_show)))
        items.add(SmartServiceItem(SMART_SERVICE_TYPE_ONVIF, R.string.smart_service_item_onvif,
                R.drawable.ic_smart_service_onvif, getString(R.string.smart_service_item_desc_onvif)))
        items.add(SmartServiceItem(SMART_SERVICE_TYPE_VIDEO_FASTER, R.string.smart_service_item_video_faster,
                R.drawable.ic_smart_service_video_faster, getString(R.string.smart_service_item_desc_video_faster)))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_buy_service -> {
                ServiceManager.getSharedInstance().openPurchase(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_service)
        initItems()
        collapsing_toolbar_layout.title=" "
        ivNavigation.setOnClickListener{
            onBackPressed()
        }
        setSupportActionBar(toolbar)
        //如果已智能服务服务
        if (UserManager.getInstance().user.isVip()) {
            ll_already_buy_smart.visibility = View.VISIBLE
            ll_no_buy_smart.visibility = View.GONE

        } else {
            ll_already_buy_smart.visibility = View.GONE
            ll_no_buy_smart.visibility = View.VISIBLE
        }
        //根据APPbar拉去滚动距离进行渐变颜色
        app_bar_layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (-verticalOffset % 2 == 0 || scrollRange + verticalOffset <= 0) {
                val alpha = computeScrollAlpha(verticalOffset)
                nick_name.setTextColor(blendTextColor(alpha))
                vBlock.alpha = alpha
            }
        })
        iv_buy_service.setOnClickListener(this)
        rvSmartService.layoutManager = LinearLayoutManager(this)
        // The activity itself handles item taps through onItemClick.
        adapter.setItemClickListener(this)
        rvSmartService.adapter = adapter
    }

    override fun onItemClick(view: View, position: Int) {
        // Every type except faster video opens DeviceListActivity with the type id and the title
        // resource id, which is an int, not text.
        if (items[position].serviceType!= SMART_SERVICE_TYPE_VIDEO_FASTER){
            val intent = Intent(this, DeviceListActivity::class.java)
            intent.putExtra(INTENT_SMART_SERVICE_TYPE, items[position].serviceType)
            intent.putExtra(INTENT_SMART_SERVICE_TITLE, items[position].titleRes)
            startActivity(intent)
        }else{
            // The web page gets its title as a resolved string under WEBLOAD_TITLE_KEY.
            val intent = Intent(this, H5Activity::class.java)
            intent.putExtra("path", "http://203.0.113.25:8087/#/serviceIntro")
            intent.putExtra(WEBLOAD_TITLE_KEY, getString(items[position].titleRes))
            startActivity(intent)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Measured on focus because view heights are known only after layout. The 20dp margin is
        // subtracted from the header height minus the toolbar height.
        if (hasFocus){
            scrollRange = ll_smart_service_head.height - toolbar.height-resources.getDimensionPixelSize(R.dimen.layout_margin_20dp)
            AntsLog.d("SmartServiceActivity","scrollHeight"+scrollRange)
        }
    }

    companion object {
        /**
         * Service type ids passed to DeviceListActivity; type 4 opens the web page instead.
         */
        private const val SMART_SERVICE_TYPE_ALARM_SETTING = 0
        private const val SMART_SERVICE_TYPE_TIMELAPES = 1
        private const val SMART_SERVICE_TYPE_ECHO_SHOW = 2
        private const val SMART_SERVICE_TYPE_ONVIF = 3
        private const val SMART_SERVICE_TYPE_VIDEO_FASTER = 4
        private const val INTENT_SMART_SERVICE_TYPE = "INTENT_SMART_SERVICE_TYPE"
        private const val INTENT_SMART_SERVICE_TITLE = "INTENT_SMART_SERVICE_TITLE"
        private const val WEBLOAD_TITLE_KEY = "INTENT_KEY_WEBLOAD_TITLE"
    }

}
