package com.syvolin.babycam.mybaby

import android.view.View
import android.widget.TextView
import com.syvolin.babycam.R
import com.syvolin.babycam.SimpleRecyclerAdapter
import com.syvolin.base.bean.DeviceStatus

/**
 * The cameras bound to the baby of activity; each row's button unbinds its camera.
 */
class BindedDevicesAdapter(val activity: BabyDeviceManagementActivity) : SimpleRecyclerAdapter<DeviceStatus>(R.layout.item_baby_device) {
    init {
        itemClickListener = BindedDevicesItemClickListener
    }

    override fun bind(itemView: View, item: DeviceStatus, position: Int) {
        itemView.findViewById<TextView>(R.id.tvDeviceName).text = item.nickname ?: item.uid
        val action = itemView.findViewById<TextView>(R.id.btnDeviceAction)
        action.visibility = View.VISIBLE
        action.setText(R.string.baby_service_device_management_unbind)
        action.setOnClickListener(BindedDeviceClickListener(this, item))
    }
}

/**
 * The baby cameras bound to no baby; each row's button binds its camera to the baby of activity.
 */
internal class AvailableDevicesAdapter(val activity: BabyDeviceManagementActivity) : SimpleRecyclerAdapter<DeviceStatus>(R.layout.item_baby_device) {
    init {
        itemClickListener = AvailableDevicesItemClickListener
    }

    override fun bind(itemView: View, item: DeviceStatus, position: Int) {
        itemView.findViewById<TextView>(R.id.tvDeviceName).text = item.nickname ?: item.uid
        val action = itemView.findViewById<TextView>(R.id.btnDeviceAction)
        action.visibility = View.VISIBLE
        action.setText(R.string.baby_service_device_management_bind)
        action.setOnClickListener(AvailableDeviceClickListener(this, item))
    }
}

/**
 * The baby cameras that watch another baby: shown, with no action.
 */
internal class OtherDevicesAdapter : SimpleRecyclerAdapter<DeviceStatus>(R.layout.item_baby_device) {
    init {
        itemClickListener = OtherDevicesItemClickListener
    }

    override fun bind(itemView: View, item: DeviceStatus, position: Int) {
        itemView.findViewById<TextView>(R.id.tvDeviceName).text = item.nickname ?: item.uid
        itemView.findViewById<TextView>(R.id.btnDeviceAction).visibility = View.GONE
    }
}
