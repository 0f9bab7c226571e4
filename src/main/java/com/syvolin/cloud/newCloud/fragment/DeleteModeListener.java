/*
 * Turns the mode picked in CloudVideoDeleteFragment into an action on CloudVideoFragment. For mode
 * 0, a locked day only shows a cannot-delete message; otherwise confirmMessage is shown with a
 * DeleteConfirmListener that deletes the whole day on confirm. Any other mode starts selecting
 * individual videos instead.
 */
package com.syvolin.cloud.newCloud.fragment;

import com.syvolin.cloud.R;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;

class DeleteModeListener implements CloudVideoDeleteFragment.OnDeleteModeListener {
    final CloudVideoFragment fragment;
    final boolean locked;
    final String confirmMessage;
    final CloudVideoDay videoDay;

    DeleteModeListener(CloudVideoFragment fragment, boolean locked, String confirmMessage, CloudVideoDay videoDay) {
        this.fragment = fragment;
        this.locked = locked;
        this.confirmMessage = confirmMessage;
        this.videoDay = videoDay;
    }

    @Override
    public void onDeleteModeSelected(int mode) {
        if (mode == 0) {
            if (this.locked) {
                this.fragment.getHelper().showMessageDialogRes(R.string.cloud_unableDeleteVideo);
            } else {
                this.fragment.getHelper().showMessageDialog(this.confirmMessage, new DeleteConfirmListener(this));
            }
        } else {
            this.fragment.startDeleteSelect();
        }
    }
}
