/*
 * Connects to the camera for the given uid and asks it for its network info once, when the page
 * opens. The reply fills four text rows, each through its own format string. A failure only
 * dismisses the loading indicator and shows a toast, leaving the rows as the layout has them.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * The camera's network as the camera reports it (opened with "uid"): the Wi-Fi's name, its
 * signal, the camera's IP and MAC address.
 */
public class CameraNetworkInfoActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.network_info_title);
        setContentView(R.layout.activity_camera_network_info);
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        // The uid from the intent picks the device whose P2P details open the camera connection.
        // connect is called before the command is queued.
        AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        showLoading();
        camera.getCommandHelper().getNetworkInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlNetworkInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlNetworkInfoResp info) {
                dismissLoading();
                ((TextView) findView(R.id.tvNetworkSsid)).setText(getString(R.string.network_info_ssid, info.ssid));
                ((TextView) findView(R.id.tvNetworkSignal)).setText(getString(R.string.network_info_signal, info.signal));
                ((TextView) findView(R.id.tvNetworkIp)).setText(getString(R.string.network_info_ip, info.ip));
                ((TextView) findView(R.id.tvNetworkMac)).setText(getString(R.string.network_info_mac, info.mac));
            }

            @Override
            public void onError(int errorCode) {
                dismissLoading();
                getHelper().showShortToastRes(R.string.network_failed_getInfo);
            }
        });
    }
}
