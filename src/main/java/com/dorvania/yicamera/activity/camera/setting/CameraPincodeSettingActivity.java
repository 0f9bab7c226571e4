package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;

/**
 * The camera's pincode, opened with "uid" and "pincodeType": "setPincode" sets one,
 * "resetPincode" changes it (the old one, then the new), "clearPincode" removes it and
 * "checkPincode" asks for it before the camera's page opens. A pincode is four digits. The code
 * is checked and set on the camera; on success the device holds the pincode (pinCode,
 * isSetPincode) and the result is RESULT_OK. A wrong code shows a hint and counts one more try
 * in the "freeze_try_times" preference the callers reset.
 */
@Route(path = "/system/pincodesetting")
public class CameraPincodeSettingActivity extends SimpleBarRootActivity {
    private DeviceInfo device;
    private AntsCamera camera;
    private String type;
    private EditText codeView, newCodeView;
    private TextView hintView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pincode_title);
        setContentView(R.layout.activity_camera_pincode_setting);
        type = getIntent().getStringExtra("pincodeType");
        device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        codeView = findView(R.id.etPincode);
        newCodeView = findView(R.id.etNewPincode);
        hintView = findView(R.id.tvPincodeHint);
        boolean reset = "resetPincode".equals(type);
        newCodeView.setVisibility(reset ? View.VISIBLE : View.GONE);
        hintView.setText("setPincode".equals(type) ? R.string.pincode_enter_new : R.string.pincode_enter);
        findView(R.id.btnPincodeOk).setOnClickListener(v -> confirm());
    }

    private static boolean valid(String code) {
        return code.matches("\\d{4}");
    }

    private void confirm() {
        final String code = codeView.getText().toString();
        final String newCode = newCodeView.getText().toString();
        if (!valid(code) || ("resetPincode".equals(type) && !valid(newCode))) {
            hintView.setText(R.string.pincode_format);
            return;
        }
        showLoading();
        if ("setPincode".equals(type)) {
            store(code);
            return;
        }
        camera.getCommandHelper().checkPincode(code, new Reply<Boolean>() {
            @Override
            public void onResult(Boolean right) {
                if (!right) {
                    dismissLoading();
                    hintView.setText(R.string.pincode_wrong);
                    String key = "freeze_try_times" + device.uid;
                    PreferenceHelper.getInstance().putInt(key, PreferenceHelper.getInstance().getInt(key, 1) + 1);
                } else if ("resetPincode".equals(type)) {
                    store(newCode);
                } else if ("clearPincode".equals(type)) {
                    store("");
                } else {
                    done(code);
                }
            }
        });
    }

    /** Sets pincode on the camera (empty: none). */
    private void store(final String pincode) {
        camera.getCommandHelper().setPincode(pincode, new Reply<Integer>() {
            @Override
            public void onResult(Integer result) {
                done(pincode);
            }
        });
    }

    private void done(String pincode) {
        dismissLoading();
        device.pinCode = pincode.isEmpty() ? null : pincode;
        device.isSetPincode = pincode.isEmpty() ? 0 : 1;
        setResult(RESULT_OK);
        finish();
    }

    private abstract class Reply<T> implements CameraCommandHelper.OnCommandResponse<T> {
        @Override
        public void onError(int errorCode) {
            dismissLoading();
            hintView.setText(R.string.network_failed_request);
        }
    }
}
