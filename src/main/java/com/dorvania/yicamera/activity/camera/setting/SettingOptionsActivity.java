package com.dorvania.yicamera.activity.camera.setting;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.DisplayUtil;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.camera.sdk.AntsCamera;

/**
 * A settings page that offers one choice among a few options (the pages the camera's settings
 * page opens for resolution, night vision, time zone, ...): one row per option, the current one
 * selected. The camera of the extra "uid", when there is one, is at hand for the pages that set
 * the choice on the camera themselves.
 */
public abstract class SettingOptionsActivity extends SimpleBarRootActivity {
    protected AntsCamera camera;
    protected DeviceInfo device;
    private LinearLayout optionsView;

    protected abstract int titleRes();

    protected abstract String[] optionTexts();

    /** The value of each option, in the order of optionTexts. */
    protected abstract int[] optionValues();

    protected abstract int currentValue();

    protected abstract void onOptionChosen(int value, int index);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_options);
        setTitle(titleRes());
        device = DeviceManager.getInstance().getDeviceByUid(getIntent().getStringExtra("uid"));
        if (device != null) {
            camera = CameraFactory.getAntsCamera(device.toP2PDevice());
            // Connected before the first command, so that the choice can reach the camera.
            camera.connect();
        }
        optionsView = findView(R.id.llOptions);
        String[] texts = optionTexts();
        int[] values = optionValues();
        for (int i = 0; i < texts.length; i++) {
            TextView row = new TextView(this);
            row.setText(texts[i]);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setPadding(DisplayUtil.dpToPx(16), 0, DisplayUtil.dpToPx(16), 0);
            row.setBackgroundResource(R.drawable.settings_choice_bg);
            row.setSelected(values[i] == currentValue());
            final int index = i;
            row.setOnClickListener(v -> onOptionChosen(values[index], index));
            optionsView.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(56)));
        }
    }

    /** Marks the option of value as the chosen one. */
    protected void showChosen(int value) {
        int[] values = optionValues();
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            optionsView.getChildAt(i).setSelected(values[i] == value);
        }
    }

    protected void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
