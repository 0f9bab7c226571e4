package com.syvolin.base.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A popup window that shows a given view, e.g. a calendar dropped down under a title bar.
 */
public class ViewPopupWindow extends PopupWindow {
    public ViewPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
