package com.dorvania.yicamera.activity.camera.share;

import android.content.Intent;
import android.os.Bundle;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * How to share camera "uid" (opened from the binding result with DEVICE_SHARE_FROM_BIND, or from
 * its settings): with another account (DeviceShareActivity: invitation and its QR code), or
 * later (closes).
 */
public class DeviceShareWaySelectActivity extends SimpleBarRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_way_select);
        setTitle(R.string.share_title);
        String uid = getIntent().getStringExtra("uid");
        findViewById(R.id.btnShareByAccount).setOnClickListener(v -> {
            Intent intent = new Intent(this, DeviceShareActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.btnShareLater).setOnClickListener(v -> finish());
    }
}
