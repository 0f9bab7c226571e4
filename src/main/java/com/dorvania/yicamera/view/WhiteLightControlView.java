package com.dorvania.yicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The player's panel of the camera's white light (its layout holds the controls).
 */
public class WhiteLightControlView extends LinearLayout {
    public WhiteLightControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
