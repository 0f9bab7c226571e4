/*
 * Flips the bound switch when the dialog's right button is pressed; the left button leaves it
 * unchanged.
 */
package com.syvolin.devicefunction.directionctrl

import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment
import com.syvolin.base.view.zjSwitch

class SwitchDialogListener(private val switchView: zjSwitch) : DialogButtonListener {
    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment) {
        switchView.isChecked = !switchView.isChecked
    }

    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment) {}
}
