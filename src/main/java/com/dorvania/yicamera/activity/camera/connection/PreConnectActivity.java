package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;

import com.dorvania.yicamera.R;

/**
 * Before an outdoor camera (H30) is paired: power it and wait for its light; next goes on to the
 * voice-prompt step (WaitConnectionActivity).
 */
public class PreConnectActivity extends CameraConnectionRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_connect);
        setTitle(R.string.pairing_step_setupCamera);
        findViewById(R.id.btnPreConnectNext).setOnClickListener(v -> {
            toActivity(WaitConnectionActivity.class);
            finish();
        });
    }
}
