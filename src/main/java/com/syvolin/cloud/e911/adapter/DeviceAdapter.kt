/*
 * Shows the devices of one address as rows below a header row, looking each device up in the
 * DeviceManager by uid to show its battery icon and nickname. Callers replace the whole list with
 * setData, which rebinds every row.
 */
package com.syvolin.cloud.e911.adapter

import android.widget.ImageView
import android.widget.TextView
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.adapter.HeaderAdapter
import com.syvolin.base.bean.DeviceManager
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.bean.AddressDeviceInfo

class DeviceAdapter(private val deviceDataSource: DeviceManager) : HeaderAdapter(R.layout.cl_layout_emergency_device_item) {

    private val devices = ArrayList<AddressDeviceInfo>()

    /**
     * The extra item is the header row at position 0, so an empty list still shows one row.
     */
    override fun getItemCount(): Int = devices.size + 1

    override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
        // Rows are offset by one for the header, so row 1 reads devices[0].
        val device = deviceDataSource.findDevice(devices[position - 1].uid)
        // If the uid is not found, binding is skipped and a recycled row keeps the icon and name
        // it showed before.
        if (null != device) {
            val iconView = holder.itemView.findViewById<ImageView>(R.id.tvDeviceIcon)
            iconView.setImageResource(device.getBatteryLevel())
            val nameView = holder.itemView.findViewById<TextView>(R.id.tvDeviceName)
            nameView.text = device.getNickname()
        }
    }

    fun setData(list: List<AddressDeviceInfo>) {
        devices.clear()
        devices.addAll(list)
        notifyDataSetChanged()
    }
}
