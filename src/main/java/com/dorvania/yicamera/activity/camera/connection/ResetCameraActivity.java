/*
 * Shows model-specific reset instructions. Once the user confirms the reset, pairing continues by
 * one of two routes, chosen by the launching intent's "INTENT_FROM" extra. With value 1 it asks
 * for the camera permission and opens the QR code scanner only when that is granted. Otherwise it
 * posts ConnectionExitEvent so earlier pairing screens subscribed to the bus close themselves,
 * then opens the wait-for-connection screen and finishes. Both routes log the same reset-success
 * statistic.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.ConnectionExitEvent;
import com.syvolin.base.prefs.permission.PermissionCallback;
import com.syvolin.base.prefs.permission.PermissionHelper;

import java.util.List;

/**
 * Tells the user how to reset the camera, then continues pairing. Image and texts are chosen by
 * the global CameraModelConfig.model.
 */
public class ResetCameraActivity extends CameraConnectionRootActivity implements View.OnClickListener {

    /**
     * Requested only on the INTENT_FROM == 1 route, with request code 106.
     */
    private String[] cameraPermissions = {Manifest.permission.CAMERA};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnResetSucess:
                Intent intent = new Intent();
                // A missing extra defaults to 0, which takes the direct route to the
                // wait-for-connection screen.
                if (getIntent().getIntExtra("INTENT_FROM", 0) == 1) {
                    PermissionHelper.getInstance(this)
                            .requestPermissions(this, 106, permissionCallback, cameraPermissions);
                } else {
                    intent.setClass(this, WaitConnectionActivity.class);
                    // Posted before the next screen is started, so screens already listening on
                    // the bus close while this one hands over.
                    EventBus.getInstance().post(new ConnectionExitEvent());
                    startActivity(intent);
                    finish();
                }
                // Logged on both routes; on the permission route it is logged before the
                // permission result arrives.
                StatisticHelper.onEvent(this, YiEvent.PageResetCamera_ResetSuccess);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_camera);
        setTitle(R.string.pairing_step_resetCamera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));
        ImageView ivResetCamera = (ImageView) findView(R.id.ivResetCamera);
        TextView tvCameraName = (TextView) findView(R.id.tvCameraName);
        ImageView ivCameraNamePostfix = (ImageView) findView(R.id.ivCameraNamePostfix);
        // DeviceInfo.getConfigInt maps the current model and a key to a resource id: "reset" gives
        // the picture and "name" gives the string for the camera name.
        ivResetCamera.setImageResource(DeviceInfo.getConfigInt(CameraModelConfig.model, "reset"));
        tvCameraName.setText(getString(DeviceInfo.getConfigInt(CameraModelConfig.model, "name")));
        TextView tvResetHint = (TextView) findView(R.id.tvResetHint);
        TextView tvReset_sub = (TextView) findView(R.id.tvResetHint_sub);
        // r40ga hides the sub-hint. d201 hides it and uses the doorbell text. Every other model
        // shows it with the voice-prompt hint, and w12ga also gets the blue-light sub-text; other
        // models keep whatever sub-text the layout holds.
        if ("r40ga".equals(CameraModelConfig.model)) {
            tvReset_sub.setVisibility(View.GONE);
        } else if ("d201".equals(CameraModelConfig.model)) {
            tvReset_sub.setVisibility(View.GONE);
            tvResetHint.setText(R.string.pairing_step_resetdoorbell);
        } else {
            tvReset_sub.setVisibility(View.VISIBLE);
            if ("w12ga".equals(CameraModelConfig.model)) {
                tvReset_sub.setText(R.string.pairing_step_reset_blue_lit);
            }
            tvResetHint.setText(R.string.pairing_step_resetVoice);
        }
        findViewById(R.id.btnResetSucess).setOnClickListener(this);
    }

    @Override
    public void onNavigationIconClick(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            Intent intent = new Intent();
            intent.setClass(ResetCameraActivity.this, AppVersionQRCodeScanActivity.class);
            startActivity(intent);
            // Finishing after the scanner opens means back from the scanner does not return here.
            finish();
        }
    };
}
