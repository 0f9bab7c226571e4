package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;

import com.dorvania.yicamera.R;

/**
 * The solution for a wrong Wi-Fi password (ProposalSolutionActivity's type 1): what to check,
 * and a button that goes back to the Wi-Fi step.
 */
public class DiagnosisWifiActivity extends CameraConnectionRootActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_wifi);
        setTitle(R.string.pairing_recommendSolution);
        findViewById(R.id.btnDiagnosisWifiRetry).setOnClickListener(v -> {
            toActivity(ConfigWifiActivity.class);
            finish();
        });
    }
}
