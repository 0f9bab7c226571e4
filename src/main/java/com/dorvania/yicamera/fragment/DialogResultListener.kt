/*
 * Dismisses the dialog on either button and, for the right button only, then runs the Runnable
 * given at construction.
 */
package com.dorvania.yicamera.fragment

import com.syvolin.base.ui.DialogButtonListener
import com.syvolin.base.ui.SimpleDialogFragment

class DialogResultListener : DialogButtonListener {

    private val runnable: Runnable

    constructor(runnable: Runnable) {
        this.runnable = runnable
    }

    override fun onDialogLeftBtnClick(dialog: SimpleDialogFragment?) {
        dialog?.dismiss()
    }

    override fun onDialogRightBtnClick(dialog: SimpleDialogFragment?) {
        dialog?.dismiss()
        runnable.run()
    }
}
