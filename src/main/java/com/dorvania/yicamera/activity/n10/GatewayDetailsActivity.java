package com.dorvania.yicamera.activity.n10;

import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshRequestEvent;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * A gateway (hub) of the user, by the "uid" extra its lists pass: its name as the title, whether
 * it is online, the hubs with their sub-devices and the sensors with their last event (the
 * layout's HubListFragment and SensorListFragment). A uid that is not one of the user's devices
 * closes the screen.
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
        // The hub's card with its sub-devices (HubListFragment) and the sensors with their last
        // event (SensorListFragment) fill in on the device list's next DeviceListEvent.
        EventBus.getInstance().post(new RefreshRequestEvent());
    }
}
