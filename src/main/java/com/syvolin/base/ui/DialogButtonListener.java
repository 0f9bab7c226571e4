/*
 * Callback that SimpleDialogFragment calls, passing itself, when a left or right button is tapped.
 */
package com.syvolin.base.ui;

public interface DialogButtonListener {
    void onDialogLeftBtnClick(SimpleDialogFragment dialog);

    void onDialogRightBtnClick(SimpleDialogFragment dialog);
}
