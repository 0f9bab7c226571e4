/*
 * Shows the camera's current nickname in an edit box and, on save, sends the trimmed name to the
 * cloud first. Only a reply with code 20000 changes the in-memory device and passes the name to
 * the camera, so a refusal or a failed request leaves both as they were and keeps the page open.
 * The loading indicator shown before the request is dismissed in both callbacks.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Renames a camera. Opened with "did" (the camera's uid; "uid" when absent): the new name is
 * stored on the server (v2/device/name), then given to the camera and to the device list's entry;
 * the result is RESULT_OK. An empty name is refused with a hint.
 */
public class CameraChangeNameActivity extends SimpleBarRootActivity {
    /**
     * The entry DeviceManager returns for the uid. save writes nickName into this object only
     * after the server accepts the name.
     */
    private DeviceInfo device;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.camera_name_title);
        setContentView(R.layout.activity_camera_change_name);
        // "did" wins. "uid" is read only when "did" is missing or empty, so did="" with uid="A1"
        // looks up A1.
        String uid = getIntent().getStringExtra("did");
        if (TextUtils.isEmpty(uid)) {
            uid = getIntent().getStringExtra("uid");
        }
        device = DeviceManager.getInstance().getDeviceByUid(uid);
        nameView = findView(R.id.etCameraName);
        nameView.setText(device.nickName);
        findView(R.id.btnSaveName).setOnClickListener(v -> save());
    }

    private void save() {
        // Trimmed so that a name of only spaces counts as empty and is refused below. The server
        // and the camera then get the same string, without edge blanks.
        final String name = nameView.getText().toString().trim();
        if (name.isEmpty()) {
            getHelper().showShortToastRes(R.string.camera_name_empty);
            return;
        }
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("uid", device.uid);
        params.put("nickName", name);
        CloudApi.requestSigned("v2/device/name", CloudApi.METHOD_POST, params).enqueue(new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeResponse(JSONObject reply) {
                dismissLoading();
                // Any code other than 20000 is a failure, including a missing code, for which
                // optInt gives 0. The toast shows and the page stays open for another try.
                if (reply.optInt("code") != 20000) {
                    getHelper().showShortToastRes(R.string.camera_name_failed);
                    return;
                }
                device.nickName = name;
                AntsCamera camera = CameraFactory.getAntsCamera(device.toP2PDevice());
                camera.connect();
                // The camera is told only after the server accepted the name. No callback is
                // passed, so the camera's answer does not change the result or delay finishing.
                camera.getCommandHelper().setDeviceName(name, null);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                dismissLoading();
                getHelper().showShortToastRes(R.string.camera_name_failed);
            }
        });
    }
}
