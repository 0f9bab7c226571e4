/*
 * Binds preset thumbnails from PTZControlFragment's presetItems into a two-column grid and reads
 * the fragment's isSelectionMode to show or hide each item's edit marker. The click listeners
 * change that state in the fragment and then ask this adapter to rebind.
 */
package com.syvolin.devicefunction.directionctrl

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvolin.base.adapter.BaseRecyclerAdapter
import com.syvolin.base.prefs.DisplayUtils
import com.syvolin.devicefunction.R

class PresetAdapter
    (private val fragment: PTZControlFragment, layout: Int) : BaseRecyclerAdapter(layout) {
    override fun getItemCount(): Int {
        return fragment.presetItems.size
    }

    override fun onBindViewData(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
        val item = fragment.presetItems[position]
        val params = holder.getImageView(R.id.presetImage).layoutParams
        // Three 20dp gaps are taken from the screen's short side and the rest is split into two
        // columns. For example, 1080px with a 60px gap gives (1080 - 180) / 2 = 450px wide, and
        // the 16:9 height is 450 * 9 / 16 = 253px after integer division.
        params.width =
            (DisplayUtils.getScreenMinSide(fragment.activity!!) - fragment.activity!!.resources.getDimensionPixelSize(
                R.dimen.height_20dp) * 3) / 2
        params.height = params.width * 9 / 16


        // Set height/width of imageView
        holder.getImageView(R.id.presetImage).layoutParams = params

        Glide.with(fragment).load(item.imageUrl)
            .thumbnail(0.5f)
            .apply(RequestOptions().placeholder(R.drawable.img_camera_pic_def).centerCrop())
            .into(holder.getImageView(R.id.presetImage))

        if (fragment.isSelectionMode) {
            holder.getImageView(R.id.editImage).visibility = View.VISIBLE
            holder.getImageView(R.id.editImage).isSelected = item.isSelected
        } else {
            holder.getImageView(R.id.editImage).visibility = View.GONE
            // Resetting isSelected keeps a recycled view from showing a stale selection once
            // selection mode ends.
            holder.getImageView(R.id.editImage).isSelected = false
        }
    }
}
