package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;

import com.dorvania.yicamera.R;

/**
 * Shown after a binding when the account has no cloud service and the new cloud offer is on
 * (CloudRepository.shouldShowNewCloud): the camera is added; its button closes the flow.
 */
public class CongratulationsActivity extends CameraConnectionRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);
        setTitle(R.string.pairting_step_bindingResults);
        findViewById(R.id.btnCongratulationsDone).setOnClickListener(v -> finish());
    }
}
