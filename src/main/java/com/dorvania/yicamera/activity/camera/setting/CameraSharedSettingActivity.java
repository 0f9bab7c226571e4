/*
 * Settings screen for a camera shared with the user, showing its nickname and offering to remove
 * it. When the intent asks for a PIN check, checkPinCode either opens the PIN entry screen, whose
 * non-OK result closes this one, or clears the stored freeze counters for the device. Removal asks
 * for confirmation and calls the cloud cancel-share request. On success, or on either of two
 * listed error codes, it drops the device locally, posts a refresh event and returns to the main
 * screen.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.DeviceCloudManager;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.RefreshEvent2;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.log.AntsLog;

public class CameraSharedSettingActivity extends SimpleBarRootActivity {

    /**
     * Looked up from the "uid" extra in onCreate and used by the PIN check and by removal.
     */
    private DeviceInfo device;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_shared_setting);
        setTitle(R.string.system_settings);
        String uid = getIntent().getStringExtra("uid");
        device = DeviceManager.getInstance().getDeviceByUid(uid);
        if (getIntent().getBooleanExtra("is_need_pin_code", false)) {
            checkPinCode();
        }

        TextView descriptionView = (TextView) ((LabelLayout) findView(R.id.llCameraName))
                .getDescriptionView();
        // Caps the nickname width at ten ems.
        descriptionView.setMaxEms(10);
        descriptionView.setText(device.nickName);

        Button btnRemove = (Button) findView(R.id.btnCameraRemove);
        // The activity itself is the click listener; onClick routes this button to the confirm
        // dialog.
        btnRemove.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 is the PIN check; any result other than OK, including backing out, closes
        // the settings screen.
        if (requestCode == 1001 && resultCode != RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs through doInUI. With a PIN set (isSetPincode == 1) it launches the PIN screen in
     * checkPincode mode for request 1001. Without one it resets the per-device freeze keys to
     * their defaults, try count 1 and start time -1, writing only when either currently differs.
     */
    private void checkPinCode() {
        doInUI(new Runnable() {
            @Override
            public void run() {
                if (device.isSetPincode == 1) {
                    Intent intent = new Intent(CameraSharedSettingActivity.this,
                            CameraPincodeSettingActivity.class);
                    intent.putExtra("uid", device.uid);
                    intent.putExtra("pincodeType", "checkPincode");
                    startActivityForResult(intent, 1001);
                } else {
                    AntsLog.d("CameraSharedSettingActivity", "checkPinCode uid=" + device.uid);
                    int freezeTryTimes = PreferenceHelper.getInstance().getInt(
                            "freeze_try_times" + device.uid, 1);
                    long startTime = PreferenceHelper.getInstance().getLong("freeze_time_start" + device.uid, -1L);
                    if (startTime >= 0 || freezeTryTimes > 1) {
                        PreferenceHelper.getInstance().putLong("freeze_time_start" + device.uid, -1L);
                        PreferenceHelper.getInstance().putInt("freeze_try_times" + device.uid, 1);
                    }
                }
            }
        });
    }

    private void showRemoveDialog() {
        getHelper().showConfirmDialog(R.string.share_hint_cancleSharedBy, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment) {
                deleteSharedDevice(device);
            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment) {
                // ignore
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCameraRemove:
                showRemoveDialog();
                break;
        }
    }

    /**
     * The callback dismisses the loading indicator first in every branch.
     */
    private void deleteSharedDevice(final DeviceInfo device) {
        showLoading();
        DeviceCloudManager.getInstance().cancelShare(device.uid,
                new DeviceCloudManager.ResultCallback<Boolean>() {

                    @Override
                    public void onResult(boolean success, int errorCode, Boolean response) {
                        dismissLoading();
                        if (success) {
                            DeviceManager.getInstance().removeDeviceByUid(device.uid);
                            EventBus.getInstance().post(new RefreshEvent2());
                            Intent intent = new Intent(CameraSharedSettingActivity.this,
                                    MainActivity.class);
                            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the
                            // front and finishes the activities above it instead of stacking a new
                            // one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            AntsLog.E("delete failed " + errorCode);
                            // These two codes are handled exactly like success, removing the
                            // device locally; any other error keeps it and shows a failure toast.
                            if (errorCode == 41406 || errorCode == 20243) {
                                DeviceManager.getInstance().removeDeviceByUid(device.uid);
                                EventBus.getInstance().post(new RefreshEvent2());
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                getHelper().showToast(R.string.cameraSetting_delete_hint_failed);
                            }
                        }
                    }

                });
    }
}
