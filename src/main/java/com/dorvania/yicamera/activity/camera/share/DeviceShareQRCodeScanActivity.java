package com.dorvania.yicamera.activity.camera.share;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.DeviceShareManager;
import com.google.zxing.Result;
import com.syvolin.base.ui.SimpleBarRootActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans the QR code the owner's share screen shows (opened from the "Me" tab once the camera
 * permission is granted) and accepts the invitation it holds. On success the screen closes; on
 * failure a message shows and scanning goes on.
 */
public class DeviceShareQRCodeScanActivity extends SimpleBarRootActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_scan);
        scannerView = new ZXingScannerView(this);
        ((FrameLayout) findViewById(R.id.flShareScanner)).addView(scannerView);
        setTitle(getString(R.string.share_scan_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        DeviceShareManager.getInstance().accept(result.getText(), (success, code, accepted) -> {
            if (success) {
                getHelper().showMessage(R.string.share_accepted);
                finish();
            } else {
                getHelper().showMessage(R.string.share_failed);
                scannerView.resumeCameraPreview(this);
            }
        });
    }
}
