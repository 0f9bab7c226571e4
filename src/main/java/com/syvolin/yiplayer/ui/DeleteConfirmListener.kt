/*
 * Confirmation-dialog handler: the right button passes the choice listener's fragment and day to
 * PlaybackFragment.loadSelectedDay, and the left button does nothing.
 */
package com.syvolin.yiplayer.ui

import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

class DeleteConfirmListener(
    private val choiceListener: DeleteChoiceListener
) : DialogButtonListener {

    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
        PlaybackFragment.loadSelectedDay(choiceListener.fragment, choiceListener.day)
    }

    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {
    }
}
