package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Picks the tone of alert notifications: the phone's sound or the app's own tone. Opened with the
 * current tone name (MESSAGE_WARNING_TONE_NAME, "" for the phone's); a pick returns RESULT_OK with
 * the chosen option's label under the same key.
 */
public class MessageWarningToneActivity extends SimpleBarRootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_warning_tone);
        setTitle(R.string.profile_settings_newMsg_tone);
        boolean followSystem = TextUtils.isEmpty(getIntent().getStringExtra("MESSAGE_WARNING_TONE_NAME"));
        bind(R.id.tvToneSystem, R.string.system_follow, followSystem);
        bind(R.id.tvToneApp, R.string.profile_settings_newMsg_yitone, !followSystem);
    }

    private void bind(int id, int label, boolean chosen) {
        TextView option = findViewById(id);
        option.setSelected(chosen);
        option.setOnClickListener((View v) -> {
            setResult(RESULT_OK, new Intent().putExtra("MESSAGE_WARNING_TONE_NAME", getString(label)));
            finish();
        });
    }
}
