package com.syvolin.babycam.mybaby

import com.syvolin.babycam.SimpleRecyclerAdapter

/**
 * Ignores pos for every row, so a row click does nothing.
 */
internal object AvailableDevicesItemClickListener:SimpleRecyclerAdapter.OnItemClickListener{
    //nothing to do
    override fun onItemClick(pos: Int) {
        //do nothing
    }
}
