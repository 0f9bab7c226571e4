/*
 * Lets the user turn a camera's voice control on or off. onCreate connects to the device by uid,
 * queries its device info and sets the switch from v1_voice_ctrl, leaving it untouched for values
 * other than 1 or 2. Both a switch change and a tap on the row go through onSwitchChanged to
 * setVoiceControl, which sends the command.
 */
package com.dorvania.yicamera.activity.camera.setting;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;

public class CameraSmartInteractionActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

    /**
     * Created from the stored device record in onCreate; the query and every voice command go
     * through its command helper.
     */
    private AntsCamera camera;
    private String uid;

    private LabelLayout voiceLayout;
    private zjSwitch voiceSwitch;
    private TextView takePhotoHintView, powerHintView;

    /**
     * The device encodes voice control as 2 for on and 1 for off, the same values getDeviceInfo
     * reports in v1_voice_ctrl. A failed command reverts the switch to its previous state.
     */
    private void setVoiceControl(boolean enable) {
        int voiceCtrl = enable ? 2 : 1;
        showLoading();
        camera.getCommandHelper().setSmartVoiceControl(voiceCtrl,
                new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {

            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                dismissLoading();
            }


            @Override
            public void onError(int errorCode) {
                dismissLoading();
                voiceSwitch.setChecked(!enable);
            }
        });
    }

    public void onClick(View v) {
        // The command is sent for the opposite of the current state before the switch is flipped,
        // so both read the same pre-tap isOn value.
        if (v.getId() == R.id.llSmartVoice) {
            onSwitchChanged(voiceSwitch, !voiceSwitch.isOn());
            voiceSwitch.setChecked(!voiceSwitch.isOn());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.cameraSetting_voiceControl);
        setContentView(R.layout.activity_camera_smart_interaction);
        uid = getIntent().getStringExtra("uid");
        voiceLayout = (LabelLayout) findView(R.id.llSmartVoice);
        voiceSwitch = (zjSwitch) voiceLayout.getIndicatorView();
        voiceLayout.setOnClickListener(this);
        voiceSwitch.setOnSwitchChangedListener(this);
        powerHintView = (TextView) findView(R.id.tvPower);
        takePhotoHintView = (TextView) findView(R.id.tvTakePhoto);
        takePhotoHintView.setText(Html.fromHtml(getString(R.string.cameraSetting_voiceCommand_hint01)));
        powerHintView.setText(Html.fromHtml(getString(R.string.cameraSetting_voiceCommand_hint02)));
        DeviceInfo device = DeviceManager.getInstance().getDeviceByUid(uid);
        // Built from the device found by the "uid" extra, and connect is started before the device
        // info query is issued.
        camera = CameraFactory.getAntsCamera(device.toP2PDevice());
        camera.connect();
        camera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info) {
                AntsLog.d("CameraSmartInteractionActivity", " obj: " + info.v1_voice_ctrl);
                if (info.v1_voice_ctrl == 1) {
                    voiceSwitch.setChecked(false);
                } else if (info.v1_voice_ctrl == 2) {
                    voiceSwitch.setChecked(true);
                }
            }

            @Override
            public void onError(int errorCode) {

            }
        });
    }

    /**
     * Only the voice switch is handled, and its new check state is passed on as-is.
     */
    public void onSwitchChanged(zjSwitch switchButton, boolean isChecked) {
        if (switchButton == voiceSwitch) {
            setVoiceControl(isChecked);
        }
    }

}
