package com.dorvania.yicamera.view;

import android.view.View;

import android.widget.PopupWindow;

/**
 * The popup shown over the talk button while the user talks to the camera.
 */
public class SpeakPopupWindow extends PopupWindow {
    public SpeakPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
