/*
 * In selection mode a tap toggles a preset's selection and keeps selectedPresets in step with each
 * item's isSelected; otherwise the tap asks the camera to move to that preset.
 */
package com.syvolin.devicefunction.directionctrl

import android.view.View
import com.syvolin.base.adapter.BaseRecyclerAdapter

class PresetItemClickListener(private val adapter: PresetAdapter, private val fragment: PTZControlFragment) : BaseRecyclerAdapter.ItemClickListener {

    override fun onItemClick(view: View, position: Int) {
        val item = fragment.presetItems[position]
        if (fragment.isSelectionMode) {
            item.isSelected = !item.isSelected
            if (item.isSelected) {
                fragment.selectedPresets.add(item)
            } else {
                fragment.selectedPresets.remove(item)
            }
            adapter.notifyItemChanged(position)
        } else {
            // Requires antsCamera and its commandHelper to be set, or the !! throws.
            fragment.antsCamera?.commandHelper!!.callUserPtzPreset(fragment.presetItems[position].presetId)
        }

    }

}
