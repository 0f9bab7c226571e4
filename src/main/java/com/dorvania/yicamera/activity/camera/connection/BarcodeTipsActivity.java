/*
 * Plays a model-specific scanning animation and closes on the OK button, the navigation icon or
 * back, reporting the OK tap and the page duration to statistics.
 */
package com.dorvania.yicamera.activity.camera.connection;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.bean.YiEvent;
import com.dorvania.yicamera.pairing.CameraModelConfig;

/**
 * Shows how to scan the camera's barcode. The animation is chosen from
 * CameraModelConfig.model, which was set earlier in pairing.
 */
public class BarcodeTipsActivity extends CameraConnectionRootActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_tips);
        setTitle(R.string.pairting_step_camera);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));

        findView(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only marks the activity to close, so the event below is still logged.
                finish();
                StatisticHelper.onEvent(BarcodeTipsActivity.this, YiEvent.PageQRCodeTips_IKnow);
            }
        });
        final ImageView imageView = (ImageView) findView(R.id.ivScanAnim);
        // Models not listed keep whatever drawable the layout sets.
        if ("yunyi.camera.v1".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g1);
        } else if ("yunyi.camera.htwo1".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g2);
        } else if ("h19".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g3);
        }else if ("yunyi.camera.mj1".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g4);
        } else if ("h20".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g5);
        }else if ("yunyi.camera.y20".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g6);
        }else if ("y10".equals(CameraModelConfig.model)) {
            imageView.setImageResource(R.drawable.img_scan_barcode_g7);
    } else if("y19".equals(CameraModelConfig.model)){
            imageView.setImageResource(R.drawable.img_scan_barcode_g9);
        } else if("h30".equals(CameraModelConfig.model)){
            imageView.setImageResource(R.drawable.img_scan_barcode_g8);
        }
        // Started through post so it runs after the view is attached. The cast needs the current
        // drawable, chosen here or taken from the layout, to be an AnimationDrawable, and the
        // isRunning check avoids restarting a running animation.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pageDuration comes from the base activity, and reporting in onPause logs a duration each
        // time the page is left.
        StatisticHelper.onPageDuration(this, YiEvent.PageQRCodeTips, pageDuration);
    }

    @Override
    public void onNavigationIconClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
