/*
 * Shows a charging step during camera setup, then opens the wait-for-connection screen and closes
 * itself. When the model in INTENT_KEY_DEVICE_MODEL equals w12ga, the hint text and image are
 * replaced; a missing or different model keeps the layout's defaults.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.yicamera.R;

public class ChargeConnectionActivity extends CameraConnectionRootActivity {

    private TextView hintText;
    private ImageView chargeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_connect);
        setTitle(R.string.pairing_step_setupCamera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.color_F8F7F6));

        hintText = (TextView) findView(R.id.charge_hint);
        chargeImage = (ImageView) findView(R.id.charge_connect);
        String model = getIntent().getStringExtra("INTENT_KEY_DEVICE_MODEL");
        if (!TextUtils.isEmpty(model) && model.equals("w12ga")) {
            hintText.setText(R.string.charge_full_battery);
            chargeImage.setImageResource(R.drawable.w12ga_charge_connect);
        }

        findViewById(R.id.charge_connect_next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toActivity(WaitConnectionActivity.class);
                // Closing this step after starting the wait screen means Back skips it.
                finish();
            }
        });
    }
}
