/*
 * Handles the buttons of the all-day delete confirmation: the right button deletes the stored
 * day's videos through the owning CloudVideoFragment, and the left button does nothing.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleDialogFragment;

class DeleteConfirmListener implements DialogButtonListener {
    final DeleteModeListener modeListener;

    DeleteConfirmListener(DeleteModeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override
    public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
        this.modeListener.fragment.deleteDayVideos(this.modeListener.videoDay);
    }

    @Override
    public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {}
}
