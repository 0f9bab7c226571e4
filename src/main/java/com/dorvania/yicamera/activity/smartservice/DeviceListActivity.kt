/*
 * Lists the account's top-level devices and, when one is tapped, opens the smart-service screen
 * chosen by an intent extra. onCreate reads the service type and title from the intent, fills the
 * devices list once and attaches the adapter. The adapter binds rows straight from that shared
 * list, and onItemClick uses the same list with the tapped position. Devices that do not support
 * the smart service show a message instead of opening anything.
 */
package com.dorvania.yicamera.activity.smartservice

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvania.yicamera.R
import com.dorvania.yicamera.activity.camera.PlayerActivity
import com.dorvania.yicamera.activity.camera.setting.OnvifSettingActivity
import com.dorvania.yicamera.adapter.BaseDeviceAdapter
import com.dorvania.yicamera.bean.DeviceInfo
import com.dorvania.yicamera.db.DeviceManager
import com.syvolin.base.ui.SimpleBarRootActivity

import java.util.Locale

class DeviceListActivity : SimpleBarRootActivity(), BaseDeviceAdapter.OnItemClickListener {

    /**
     * Selects the target screen in onItemClick; only 0 to 4 lead anywhere, any other value makes a
     * tap on a supported device do nothing.
     */
    private var serviceType = 0

    /**
     * Read by position in both the adapter and onItemClick, so they must stay in step; it is
     * filled once and not refreshed while the activity lives.
     */
    private var devices: MutableList<DeviceInfo> = mutableListOf()

    /**
     * Row binder that reads the activity's devices list directly instead of holding its own data.
     */
    private val adapter = object : BaseDeviceAdapter(R.layout.layout_smart_service_device_item) {
        override fun onBindItem(holder: BaseDeviceAdapter.ItemViewHolder?, position: Int) {
            val deviceInfo = devices[position]
            holder?.itemView?.findViewById<ImageView>(R.id.iv_device_status)?.apply {
                // Selected marks an online device; offline ones are shown unselected.
                isSelected = !deviceInfo.isOffline
            }
            holder?.itemView?.findViewById<TextView>(R.id.tv_device_title)?.apply {
                text = deviceInfo.name
            }
            holder?.itemView?.findViewById<TextView>(R.id.tv_device_mode)?.apply {
                // Only the shown text is uppercased, e.g. "y25" becomes "Y25"; the icon choice
                // below uses the raw model.
                text = deviceInfo.model.uppercase(Locale.getDefault())
            }
            holder?.itemView?.findViewById<TextView>(R.id.tv_smart_service_desc)?.apply {
                setText(if (deviceInfo.supportsSmartService) R.string.smart_service_device_support else R.string.smart_service_device_not_support)
            }
            val iv_device_icon = holder?.itemView?.findViewById<ImageView>(R.id.iv_device_icon)
            // Models are matched exactly; for a model not listed, the icon keeps whatever image
            // the view already has.
            when (deviceInfo.model) {
                "yunyi.camera.v1" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g1)
                }
                "yunyi.camera.htwo1" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g2)
                }
                "h19" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g3)
                }
                "h20" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g5)
                }
                "yunyi.camera.y20" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g6)
                }
                "y10" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g7)
                }
                "h30" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g8)
                }
                "y19" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_g9)
                }
                "y25" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_y25)
                }
                "y31" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_y31)
                }
                "y30" -> {
                    iv_device_icon?.setImageResource(R.drawable.choose_camera_type_y30)
                }
            }
        }

        override fun getItemCount(): Int {
            return devices.size
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Title is set here and then replaced by the title extra, which falls back to the same
        // string when absent.
        setContentView(R.layout.activity_echo_show)
        setTitle(R.string.activity_title_echo_show)
        serviceType = intent.getIntExtra("INTENT_SMART_SERVICE_TYPE", 0)
        setTitle(intent.getIntExtra("INTENT_SMART_SERVICE_TITLE", R.string.activity_title_echo_show))
        // Only devices whose subDeviceType is 0 are listed.
        devices.addAll(DeviceManager.getInstance().deviceListCopy.filter { it.subDeviceType == 0 })
        findViewById<RecyclerView>(R.id.rvSmartService).apply {
            layoutManager = LinearLayoutManager(this@DeviceListActivity)
            // The click listener is set on the adapter before it is attached to the list.
            this@DeviceListActivity.adapter.setOnItemClickListener(this@DeviceListActivity)
            adapter = this@DeviceListActivity.adapter
        }
    }

    override fun onItemClick(view: View, position: Int) {
        val deviceInfo = devices[position]
        // Support is checked before the service type, so unsupported devices never navigate.
        if (!deviceInfo.supportsSmartService) {
            helper.showMessage(getString(R.string.smart_service_device_not_support))
            return
        }
        when (serviceType) {
            // Each branch passes the device uid so the next screen knows which camera it serves.
            0 -> {
                Intent(this, SmartAlertSettingActivity::class.java).apply {
                    putExtra("uid", deviceInfo.uid)
                    startActivity(this)
                }
            }
            // Opens the player with the bottom tab index extra preset.
            1 -> {
                Intent(this, PlayerActivity::class.java).apply {
                    putExtra("uid", deviceInfo.uid)
                    putExtra(
                        "bottom_tab_show_index",
                        5
                    )
                    startActivity(this)
                }
            }
            // Types 2 and 4 open the same web screen and title, differing only in the page path.
            2 -> {
                Intent(this@DeviceListActivity, SmartServiceIntroAndPurcharse::class.java).apply {
                    putExtra(
                        "path",
                        "https://smart-service.example/app/#/echoShow"
                    )
                    putExtra("uid", deviceInfo.uid)
                    putExtra(
                        "INTENT_KEY_WEBLOAD_TITLE",
                        getString(R.string.echo_show)
                    )
                    startActivity(
                        this
                    )
                }
            }
            // Opens ONVIF settings for the device.
            3 -> {
                val intent = Intent(this, OnvifSettingActivity::class.java)
                intent.putExtra("uid", deviceInfo.uid)
                startActivity(intent)
            }
            4 -> {
                Intent(
                    this@DeviceListActivity,
                    SmartServiceIntroAndPurcharse::class.java
                ).apply {
                    putExtra(
                        "path",
                        "http://203.0.113.10:8087/#/serviceIntro"
                    )
                    putExtra("uid", deviceInfo.uid)
                    putExtra(
                        "INTENT_KEY_WEBLOAD_TITLE",
                        getString(R.string.echo_show)
                    )
                    startActivity(
                        this
                    )
                }
            }
        }
    }
}
