package com.dorvania.yicamera.activity.camera.setting.alarm;

import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * How a camera's alarms reach Weixin once an account is bound: the steps to follow the public
 * account, under the title bar. Opened from the camera's settings page with its intent (the
 * camera's "uid").
 */
public class CameraAlarmWeixinPublicActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_weixin_public);
        setTitle(R.string.cameraSetting_weixin_public);
    }
}
