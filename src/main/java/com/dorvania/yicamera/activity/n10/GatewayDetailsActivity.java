package com.dorvania.yicamera.activity.n10;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;

import java.util.List;

/**
 * A gateway (hub) of the user, by the "uid" extra its lists pass: its name as the title, whether
 * it is online, and its sub-devices, each with whether it is online. A uid that is not one of the
 * user's devices closes the screen.
 */
public class GatewayDetailsActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo gateway = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        if (gateway == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_gateway_details);
        setTitle(gateway.getNickname());
        TextView status = findViewById(R.id.tvGatewayStatus);
        status.setText(gateway.online ? R.string.hub_online : R.string.hub_offline);

        List<DeviceInfo> subDevices = gateway.getSubDevices();
        int online = 0;
        LinearLayout list = findViewById(R.id.llSubDevices);
        for (DeviceInfo subDevice : subDevices) {
            if (subDevice.online) {
                online++;
            }
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_gateway_sub_device, list, false);
            row.setText(getString(R.string.hub_subDeviceRow, subDevice.getNickname(),
                    getString(subDevice.online ? R.string.hub_online : R.string.hub_offline)));
            list.addView(row);
        }
        TextView count = findViewById(R.id.tvSubDeviceCount);
        count.setText(getString(R.string.hub_childDeviceStatus, online, subDevices.size()));
    }
}
