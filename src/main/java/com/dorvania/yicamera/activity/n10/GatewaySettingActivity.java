package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The settings of a gateway (N10) of the user, by the "uid" extra the device list passes: its
 * name, id and firmware, whether it is online; its sub-devices open GatewayDetailsActivity. A uid
 * that is not one of the user's devices closes the screen.
 */
public class GatewaySettingActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String uid = getIntent().getStringExtra("uid");
        DeviceInfo gateway = DeviceManager.getInstance().getDeviceByUid(uid);
        if (gateway == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gateway_setting);
        setTitle(gateway.getNickname());
        ((TextView) findViewById(R.id.tvGatewayName)).setText(gateway.getNickname());
        ((TextView) findViewById(R.id.tvGatewayUid)).setText(gateway.uid);
        ((TextView) findViewById(R.id.tvGatewayFirmware)).setText(gateway.firmwareVersion);
        ((TextView) findViewById(R.id.tvGatewayStatus)).setText(gateway.online ? R.string.hub_online : R.string.hub_offline);
        findViewById(R.id.tvGatewayDevices).setOnClickListener(v -> {
            Intent intent = new Intent(this, GatewayDetailsActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        });
    }
}
