package com.dorvania.yicamera.activity.n10;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.W10RenameDialogFragment;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.uber.autodispose.AutoDispose;

import org.json.JSONObject;

/**
 * The settings of a gateway (N10) of the user, by the "uid" extra the device list passes: its
 * name, id and firmware, whether it is online; its sub-devices open GatewayDetailsActivity, its
 * name the rename dialog. A uid that is not one of the user's devices closes the screen.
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
        TextView name = findViewById(R.id.tvGatewayName);
        name.setText(gateway.getNickname());
        name.setOnClickListener(v -> {
            W10RenameDialogFragment renameDialog = new W10RenameDialogFragment();
            renameDialog.setDevice(gateway);
            renameDialog.setOnNameSaveListener((dialog, device, newName) -> rename(dialog, device, newName.trim(), name));
            renameDialog.show(getSupportFragmentManager(), "rename");
        });
        ((TextView) findViewById(R.id.tvGatewayUid)).setText(gateway.uid);
        ((TextView) findViewById(R.id.tvGatewayFirmware)).setText(gateway.firmwareVersion);
        ((TextView) findViewById(R.id.tvGatewayStatus)).setText(gateway.online ? R.string.hub_online : R.string.hub_offline);
        findViewById(R.id.tvGatewayDevices).setOnClickListener(v -> {
            Intent intent = new Intent(this, GatewayDetailsActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        });
    }

    /** Renames the gateway on the cloud; a blank or unchanged name only closes the dialog. */
    private void rename(W10RenameDialogFragment dialog, DeviceInfo gateway, String newName, TextView name) {
        if (newName.isEmpty() || newName.equals(gateway.nickName)) {
            dialog.dismiss();
            return;
        }
        DeviceManager.getInstance().updateNickname(gateway, newName)
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new SafeResponseCallback<JSONObject>() {
                    @Override
                    public void onSafeResponse(JSONObject reply) {
                        dialog.dismiss();
                        name.setText(newName);
                        setTitle(newName);
                    }

                    @Override
                    public void onSafeFailure(OkHttpException e) {
                        getHelper().showToast(R.string.cameraSetting_name_hint_changeFailed);
                    }
                });
    }
}
