/*
 * Guides the user through restarting a paired camera's Wi-Fi and offers two ways out: reconfigure
 * the network, or send a switch-Wi-Fi command and leave. onCreate looks the device up by the "uid"
 * extra, builds a camera handle for it, stores its did and sets the shared camera model, which
 * then picks the prompt texts. The switch button opens the Wi-Fi configuration screen in switch
 * mode for that did, and the underlined link opens a help page in a web view. Back and the
 * navigation icon both show a confirmation; confirming connects the camera, sends the switch
 * command and finishes.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.camera.sdk.AntsCamera;

public class SwitchWifiActivity extends SimpleBarRootActivity {
    private TextView promptText;
    private String deviceId;
    /**
     * Created in onCreate and used only when the user confirms leaving.
     */
    private AntsCamera camera;

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so any handling the base class does for its own views is kept.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSwitchWifi:
                Intent intent = new Intent(this, ConfigWifiActivity.class);
                // The "switchWifi" flag and "show_did" tell the configuration screen to
                // reconfigure this particular device.
                intent.putExtra("switchWifi", true);
                intent.putExtra("show_did", deviceId);
                startActivity(intent);
                break;
            case R.id.tvNotFlashYellowLight:
                // The help page follows the region: a Chinese-language page in China and an
                // English one elsewhere.
                if (RegionConfig.isChina()) {
                    WebViewActivity.launch(this, "", "http://www.vendor.example/home_faq/result/wifiyltwinkle?lang=cn");
                } else {
                    WebViewActivity.launch(this, "", "http://faq.us.vendor.example/result/wifiyltwinkle?lang=en");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swicth_wifi);
        setTitle(R.string.system_restart);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        promptText = (TextView) findViewById(R.id.tvPrompt);

        String uid = getIntent().getStringExtra("uid");
        // The uid extra is expected to match a stored device, since the device's fields are read
        // straight away.
        DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByUid(uid);
        camera = CameraFactory.getAntsCamera(deviceInfo.toP2PDevice());
        deviceId = deviceInfo.did;
        // This overwrites the global CameraModelConfig.model. The r30gb check below reads
        // it, as do ResetCameraActivity and WaitConnectionActivity.
        applyDeviceModel(deviceInfo);
        TextView tvNotFlashYellowLight = (TextView) findView(R.id.tvNotFlashYellowLight);
        tvNotFlashYellowLight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvNotFlashYellowLight.setOnClickListener(this);
        // For r30gb the prompt, the link text and the button label all use the R30GB strings.
        // Other models get only the generic prompt, and the link and button keep their layout
        // text.
        if (CameraModelConfig.model.equals("r30gb")) {
            promptText.setText(Html.fromHtml(getString(R.string.pairing_failed_restart_R30GB)));
            tvNotFlashYellowLight.setText(R.string.pairing_failed_lightNoBlink03_R30GB);
            TextView btnSwitchWifi = (TextView) findView(R.id.btnSwitchWifi);
            btnSwitchWifi.setText(R.string.system_tag_light_R30GB);
        } else {
            promptText.setText(Html.fromHtml(getString(R.string.pairing_failed_restart)));
        }
        findView(R.id.btnSwitchWifi).setOnClickListener(this);
        final ImageView imgAnim = (ImageView) findView(R.id.imgAnim);
        // Posting defers the start until the view is attached, because an AnimationDrawable
        // started during onCreate may not run.
        imgAnim.post(new Runnable() {

            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) imgAnim.getDrawable();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back reuses the navigation handler, so both paths ask the same confirmation.
        onNavigationIconClick(null);
    }

    @Override
    public void onNavigationIconClick(View v) {
        getHelper().showConfirmDialog(R.string.pairing_step_changeWiFi01, new DialogButtonListener() {
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialog) {
                // connect is called before the command is sent, and the activity then finishes
                // without waiting for a reply.
                camera.connect();
                camera.getCommandHelper().switchWifi(1, null);
                finish();

            }

            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialog) {

            }
        });
    }

    private void applyDeviceModel(DeviceInfo deviceInfo) {
        CameraModelConfig.model = deviceInfo.configName;
    }
}
