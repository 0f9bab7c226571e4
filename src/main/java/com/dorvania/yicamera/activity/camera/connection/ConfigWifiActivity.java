/*
 * Collects the Wi-Fi name and password and shows them as a 400×400 QR code for the camera to read,
 * then hands them to ConnectionForBarcodeActivity on "next". For a new binding, the QR button
 * first fetches a bind key from the cloud, which is added to the QR text and later passed on as
 * "bindkey". With "switchWifi", no key is requested and only the switch flag is passed. The QR
 * image being visible is what enables "next", so the key request or a successful encode must
 * happen first.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.callback.CloudApi;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Wi-Fi step of pairing: the user gives the network's name and password; for a new camera a
 * bind key comes from the cloud (v2/device/bindkey/new) and the QR code the camera reads shows
 * the key with the network, then "next" (the camera has read it) goes to the binding result
 * (ConnectionForBarcodeActivity: bindkey, wifiName, wifiPassword). With the extra "switchWifi"
 * (SwitchWifiActivity, camera "show_did") the code holds the network only and the result screen
 * is told it is a switch.
 */
public class ConfigWifiActivity extends CameraConnectionRootActivity {
    private EditText nameEdit;
    private EditText passwordEdit;
    private ImageView qrCodeView;
    /**
     * Read once in onCreate; it selects both whether a bind key is requested and which extras the
     * result screen receives.
     */
    private boolean switchWifi;
    /**
     * Stays null until requestBindKey succeeds, and is never set in switchWifi mode, which is what
     * keeps the key out of the QR text there.
     */
    private String bindKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_wifi);
        setTitle(R.string.pairing_step_connectWifi);
        switchWifi = getIntent().getBooleanExtra("switchWifi", false);
        nameEdit = findViewById(R.id.etWifiName);
        passwordEdit = findViewById(R.id.etWifiPassword);
        qrCodeView = findViewById(R.id.ivWifiQRCode);
        findViewById(R.id.btnWifiQRCode).setOnClickListener(this);
        findViewById(R.id.btnWifiNext).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Runs before this screen's own buttons are checked, so any handling the base class does
        // for a view still happens.
        super.onClick(v);
        if (v.getId() == R.id.btnWifiQRCode) {
            // The name is trimmed before the check, so a name of only spaces counts as empty and
            // nothing is requested or drawn.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                getHelper().showToast(R.string.pairing_wifi_name_empty);
            } else if (switchWifi) {
                showQRCode();
            } else {
                requestBindKey();
            }
        } else if (v.getId() == R.id.btnWifiNext && qrCodeView.getVisibility() == View.VISIBLE) {
            Intent intent = new Intent(this, ConnectionForBarcodeActivity.class);
            intent.putExtra("wifiName", nameEdit.getText().toString().trim());
            intent.putExtra("wifiPassword", passwordEdit.getText().toString());
            if (switchWifi) {
                intent.putExtra("switchWifi", true);
            } else {
                intent.putExtra("bindkey", bindKey);
            }
            startActivity(intent);
            finish();
        }
    }

    private void requestBindKey() {
        showLoading();
        CloudApi.requestSigned("v2/device/bindkey/new", CloudApi.METHOD_POST, new HashMap<>()).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                dismissLoading();
                JSONObject reply = response.body();
                JSONObject data = reply == null ? null : reply.optJSONObject("data");
                // Any reply without a body, with a code other than 20000 or without a "data"
                // object gets the same failure toast as a network error, and no QR code is drawn.
                if (reply == null || reply.optInt("code") != 20000 || data == null) {
                    getHelper().showToast(R.string.network_failed_request);
                    return;
                }
                // Stored before showQRCode, which reads the field to add the key to the code, and
                // kept for the "bindkey" extra of "next".
                bindKey = data.optString("bindkey");
                showQRCode();
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                dismissLoading();
                getHelper().showToast(R.string.network_failed_request);
            }
        });
    }

    private void showQRCode() {
        // Example: a name of "Home " with password "pw" and key "k1" gives "s=Home&p=pw&b=k1". In
        // switchWifi mode it gives "s=Home&p=pw".
        String text = "s=" + nameEdit.getText().toString().trim() + "&p=" + passwordEdit.getText().toString()
                + (bindKey == null ? "" : "&b=" + bindKey);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            // Each matrix cell becomes one pixel, black where the module is set and white
            // otherwise. The bitmap therefore has the matrix's own size.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            qrCodeView.setImageBitmap(bitmap);
            qrCodeView.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            getHelper().showToast(R.string.network_failed_request);
        }
    }
}
