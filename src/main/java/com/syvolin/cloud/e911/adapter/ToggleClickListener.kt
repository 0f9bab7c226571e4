/*
 * Shows or hides an address row's device list each time its arrow is tapped, and swaps the arrow
 * icon to match. The current state is read back from the view's visibility, so the listener keeps
 * no state of its own.
 */
package com.syvolin.cloud.e911.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.cloud.R

internal class ToggleClickListener(private val holder: BaseRecyclerAdapter.ViewHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any state other than VISIBLE, including INVISIBLE, counts as collapsed and is expanded.
        if (holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility == View.VISIBLE) {
            holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setImageResource(R.drawable.ic_emergency_response_down)
        } else {
            holder.itemView.findViewById<LinearLayout>(R.id.llDeviceList).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.ivAddressOperat).setImageResource(R.drawable.ic_emergency_response_up)
        }
    }
}
