/*
 * A long press on a preset puts PTZControlFragment into selection mode and opens a
 * PresetFunDialogFragment whose buttons select all presets or cancel. The fragment holds the mode
 * flag and the dialog reference, and the adapter is refreshed so every row shows its edit marker.
 */
package com.syvolin.devicefunction.directionctrl

import android.view.View
import com.syvolin.base.adapter.BaseRecyclerAdapter

class PresetItemActionListener(private val adapter: PresetAdapter, private val fragment: PTZControlFragment) : BaseRecyclerAdapter.ItemLongClickListener {
    override fun onItemLongClick(view: View, position: Int) {
        if (!fragment.isSelectionMode) {
            fragment.isSelectionMode = true
            if (fragment.presetDialog == null) {
                fragment.presetDialog = PresetFunDialogFragment()
                fragment.presetDialog?.setListener(object : PresetFunDialogFragment.Callback {
                    override fun onSelectAll() {
                        fragment.selectAllPresets()
                    }
                    override fun onCancel() {
                        fragment.clearPresetSelection()
                        fragment.presetDialog = null
                    }
                    // Dismissing behaves like cancel, and clearing presetDialog lets the next long
                    // press create a fresh dialog.
                    override fun onDismiss() {
                        onCancel()
                    }
                })
                fragment.presetDialog?.show(fragment.childFragmentManager)
            }
        }
        adapter.notifyDataSetChanged()
    }


}
