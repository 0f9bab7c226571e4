/*
 * Lists emergency addresses after a header row. Each address row shows the formatted address and
 * nests a DeviceAdapter listing that address's devices. A tap on the row goes to onAddressClick,
 * while a tap on the nested header or on any device row goes to onAddDeviceClick with the same
 * address. The expand/collapse arrow is driven by a ToggleClickListener bound to the same holder,
 * and setData replaces the list and rebinds all rows.
 */
package com.syvolin.cloud.e911.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.adapter.BaseRecyclerAdapter.ConnectionListener
import com.syvolin.base.adapter.HeaderAdapter
import com.syvolin.base.bean.DeviceManager
import com.syvolin.cloud.R
import com.syvolin.cloud.e911.bean.AddressInfo

class ResponseAdapter(private val deviceDataSource: DeviceManager, val onAddressEditListener: OnAddressEditListener) : HeaderAdapter(R.layout.cl_layout_emergency_response_item) {

    private val addresses = ArrayList<AddressInfo>()

    /**
     * Both callbacks receive the AddressInfo captured when the row was bound, not the one at the
     * row's current position.
     */
    interface OnAddressEditListener {
        fun onAddressClick(addressInfo: AddressInfo)
        fun onAddDeviceClick(addressInfo: AddressInfo)
    }

    override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
        // Position 0 is the header, so only later positions map to addresses[position - 1].
        if (position > 0) {
            val address = addresses[position - 1]

            // A new layout manager and DeviceAdapter are built on every bind, so a recycled row
            // never keeps another address's device list.
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).layoutManager = LinearLayoutManager(holder.itemView.context)
            // Nested scrolling is turned off so the inner list does not scroll on its own inside
            // the outer list.
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).isNestedScrollingEnabled = false
            holder.itemView.findViewById<RecyclerView>(R.id.rvServiceDevice).adapter = DeviceAdapter(deviceDataSource).also {
                it.setHeaderView(
                    LayoutInflater.from(holder.itemView.context)
                        .inflate(R.layout.cl_layout_device_header, null, false).also { view ->
                            view.setOnClickListener {
                                onAddressEditListener.onAddDeviceClick(address)
                            }
                        }
                )
                // Tapping any device row, like tapping the header, goes to onAddDeviceClick rather
                // than to a per-device action.
                it.setItemClickListener(object : ConnectionListener {
                    override fun onItemClick(v: View?, position: Int) {
                        onAddressEditListener.onAddDeviceClick(address)
                    }
                })
            }.also {
                it.setData(address.deviceList)
            }

            holder.itemView.setOnClickListener {
                onAddressEditListener.onAddressClick(address)
            }
            // For example, line1 "12 Main St", city "Springfield", state "IL" and zip "62701" give
            // "12 Main St\nSpringfield, IL 62701". An empty city drops both the city and its
            // comma.
            val addressStr = StringBuilder()
            addressStr.append(address.line1).append("\n")
            if (!TextUtils.isEmpty(address.city)) {
                addressStr.append(address.city).append(", ")
            }
            addressStr.append(address.state).append(" ").append(address.zip)
            holder.itemView.findViewById<TextView>(R.id.tvAddress).text = addressStr.toString()
            // A fresh listener tied to this holder is attached on each bind, so the toggle always
            // acts on the row now showing.
            holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setOnClickListener(ToggleClickListener(holder))
        }
    }

    override fun getItemCount(): Int {
        return addresses.size + 1
    }

    fun setData(list: List<AddressInfo>) {
        addresses.clear()
        addresses.addAll(list)
        notifyDataSetChanged()
    }
}
