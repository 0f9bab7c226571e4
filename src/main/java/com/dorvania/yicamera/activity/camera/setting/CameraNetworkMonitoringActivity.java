package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;

/**
 * The network of the camera of the "uid" extra (the player hands over its own extras): whether
 * the app is connected to it now, its Wi-Fi network and its signal, as the device list holds them.
 */
public class CameraNetworkMonitoringActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_network_monitoring);
        setTitle(R.string.camera_network_monitoring);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        if (device == null) {
            finish();
            return;
        }
        AntsCamera camera = CameraFactory.createCamera(device.uid);
        ((TextView) findView(R.id.tvNetworkConnection)).setText(camera != null && camera.isConnected()
                ? R.string.camera_network_connected : R.string.camera_network_disconnected);
        ((TextView) findView(R.id.tvNetworkWifi)).setText(device.wifiSsid);
        ((TextView) findView(R.id.tvNetworkSignal)).setText(getString(R.string.camera_network_signal,
                device.getSignalLevel(), device.wifiRssi));
    }
}
