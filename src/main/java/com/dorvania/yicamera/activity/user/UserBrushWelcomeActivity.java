package com.dorvania.yicamera.activity.user;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The firmware update entry of the "Me" tab: tells how the cameras' firmware is updated (from each
 * camera's settings, which offer a newer version when the cloud has one).
 */
public class UserBrushWelcomeActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_brush_welcome);
        setTitle(R.string.firmware_update_title);
    }
}
