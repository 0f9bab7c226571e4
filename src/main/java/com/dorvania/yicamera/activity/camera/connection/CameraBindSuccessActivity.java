package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshEvent2;
import com.syvolin.base.event.SwitchToMainEvent;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Says that the camera of extra "uid" is bound to the account, with its name when the device list
 * holds it; "done" asks the device list to load again and closes the pairing screens, back to the main one.
 */
public class CameraBindSuccessActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_bind_success);
        setTitle(R.string.bind_success_title);
        String uid = getIntent().getStringExtra("uid");
        DeviceInfo deviceInfo = uid == null ? null : DeviceManager.getInstance().getDeviceByUid(uid);
        ((TextView) findView(R.id.tvBindSuccessName)).setText(deviceInfo != null && deviceInfo.nickName != null ? deviceInfo.nickName : (uid == null ? "" : uid));
        findView(R.id.btnBindSuccessDone).setOnClickListener(v -> {
            // The pairing screens close on SwitchToMainEvent, so the main screen shows again.
            EventBus.getInstance().post(new SwitchToMainEvent());
            EventBus.getInstance().post(new RefreshEvent2());
            finish();
        });
    }
}
