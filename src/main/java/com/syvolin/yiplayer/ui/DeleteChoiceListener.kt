/*
 * Turns a delete-mode choice into an action: mode 0 either reports that the video can't be deleted
 * or asks for confirmation, and any other mode resets the fragment's edit UI.
 */
package com.syvolin.yiplayer.ui

import com.syvolin.cloud.newCloud.bean.CloudVideoDay
import com.syvolin.cloud.newCloud.fragment.CloudVideoDeleteFragment
import com.syvolin.yiplayer.R

class DeleteChoiceListener(
    internal val fragment: PlaybackFragment,
    private val blocked: Boolean,
    private val videoId: String,
    internal val day: CloudVideoDay
) : CloudVideoDeleteFragment.OnDeleteModeListener {

    override fun onDeleteModeSelected(deleteMode: Int) {
        // Only mode 0 leads toward deletion; every other value, including unknown ones, falls to
        // the reset branch.
        if (deleteMode == 0) {
            if (blocked) {
                fragment.helper.showMessage(R.string.cloud_unableDeleteVideo)
                fragment.setDragSelectActive(false)
            } else {
                fragment.helper.showConfirmDialog(videoId, DeleteConfirmListener(this))
            }
        } else {
            PlaybackFragment.resetEditUiOf(fragment)
        }
    }
}
