/*
 * Builds the account settings screen: logout, update check, message warning tone, traffic
 * statistics, email opt-in, hardware decoding, region, and several hidden switches. Tapped rows
 * route through the shared onClick, and switches report to onSwitchChanged. That method writes
 * each toggle to PreferenceHelper, or for the debug switch to AdPathHelper followed by an
 * AppUrlConfig refresh. Server-backed state is handled asynchronously with a loading indicator:
 * the tone name is fetched when the screen is created, and the email switch flips only after the
 * server accepts the change. The tone picker returns its choice through onActivityResult under
 * request code 6007.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.CustomUrlActivity;
import com.dorvania.yicamera.activity.RegionSelectCountry;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.base.MessageToneHelper;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.base.UpdateManager;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.network.request.RequestCallback;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.cloud.newCloud.image.HdModelChecker;
import com.syvolin.log.AntsLog;

public class UserSettingActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener {

    private zjSwitch debugSwitch;
    private zjSwitch optOutSplashSwitch;
    private zjSwitch receiveEmailSwitch;
    private zjSwitch preConnectSwitch;
    private zjSwitch hardDecodeSwitch;
    private TextView warningToneText;
    private TextView regionText;

    private boolean debugEnabled = false;
    /**
     * Empty means the tone follows the system; after a change in the picker it holds ring_sound.
     * It is passed to the picker as the current value.
     */
    private String warningToneName = "";

    /**
     * An empty name from MessageToneHelper shows the system-follow label, and any other name shows
     * the app-tone label rather than the name itself. On failure, both the label and the stored
     * name stay unchanged.
     */
    private void loadWarningToneName() {
        showLoading();
        MessageToneHelper.getWarningTone(new ResultCallback<String>() {
            @Override
            public void onSuccess(String name) {
                warningToneName = name;
                if (TextUtils.isEmpty(warningToneName)) {
                    warningToneText.setText(R.string.system_follow);
                } else {
                    warningToneText.setText(R.string.profile_settings_newMsg_yitone);
                }
                dismissAllLoading();
            }

            @Override
            public void onFailure() {
                dismissAllLoading();
            }
        });
    }

    /**
     * The email switch ignores touches (set in onCreate), so its checked state changes only here,
     * after the server call succeeds. The cached UserInfo is updated to "1" or "0" to match. On
     * failure the switch keeps its old state and a retry toast is shown.
     */
    private void setReceiveEmail(final boolean enable) {
        showLoading();
        UserManager.getInstance().updateReceiveEmail(enable, new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(int i, Boolean aBoolean) {
                dismissLoading();
                UserManager.getInstance().getUserInfo().setReceiveEmail(enable ? "1" : "0");
                receiveEmailSwitch.setChecked(enable);
            }

            @Override
            public void onFailure(int errorCode, Bundle errData) {
                dismissLoading();
                getHelper().showToastRes(R.string.system_settingFailed_retry);
            }
        });
    }

    private void resetDebugServer() {
        AdPathHelper.getDebugMode();
        AppUrlConfig.refresh(false);
    }

    /**
     * Any region that is neither USA nor Europe is labeled as the Asia region.
     */
    private void updateRegionText() {
        if (RegionConfig.isUsa()) {
            regionText.setText(R.string.account_region_us);
        } else if (RegionConfig.isEurope()) {
            regionText.setText(R.string.account_region_eu);
        } else {
            regionText.setText(R.string.account_region_aisa);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker launched under 6007 is handled. The tone is
        // saved only when the returned label differs from the one already shown.
        if (requestCode == 6007 && resultCode == RESULT_OK && data != null) {
            String toneName = data.getStringExtra("MESSAGE_WARNING_TONE_NAME");
            if (!warningToneText.getText().toString().equals(toneName)) {
                warningToneText.setText(toneName);
                // The picker returns a display label. The system-follow string maps back to an
                // empty stored name, and any other label maps to ring_sound.
                if (toneName.equals(getString(R.string.system_follow))) {
                    warningToneName = "";
                } else {
                    warningToneName = "ring_sound";
                }
                MessageToneHelper.setWarningTone(true, warningToneName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnLogout:
                // Logout happens only on the right dialog button; the left button only closes the
                // dialog.
                getHelper().showConfirmDialog(R.string.account_logoutHint, new DialogButtonListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment simpleDialogFragment) {
                        UserManager.getInstance().logout(getApplicationContext());
                        Intent intent = new Intent(UserSettingActivity.this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginPlatformInternationalActivity.class);
                        // CLEAR_TASK together with NEW_TASK empties the back stack, so the login
                        // screen becomes the task's only activity and Back cannot return to
                        // signed-in screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment simpleDialogFragment) {

                    }
                });
                break;
            case R.id.llCheckVersion:
                UpdateManager.getInstance().checkUpdate(this, false);
                break;
            case R.id.llDebug:
                AntsLog.d("UserSettingActivity", "onClick llDebug");
                // A tap on the row toggles the paired switch. The new value is persisted through
                // onSwitchChanged first, then shown on the switch.
                onSwitchChanged(debugSwitch, !debugSwitch.isChecked());
                debugSwitch.setChecked(!debugSwitch.isChecked());
                break;
            case R.id.llConnect:
                AntsLog.d("UserSettingActivity", "onClick llDebug");
                onSwitchChanged(preConnectSwitch, !preConnectSwitch.isChecked());
                preConnectSwitch.setChecked(!preConnectSwitch.isChecked());
                break;
            case R.id.llMessageWarningTone:
                Intent intent = new Intent(this, MessageWarningToneActivity.class);
                intent.putExtra("MESSAGE_WARNING_TONE_NAME", warningToneName);
                startActivityForResult(intent, 6007);
                break;
            case R.id.llTrafficStatistics:
                toActivity(TrafficStatisticsActivity.class);
                break;
            case R.id.llReceiveEmail:
                // Requests the opposite of the current state; the switch itself flips only in the
                // success callback.
                setReceiveEmail(!receiveEmailSwitch.isChecked());
                break;
            case R.id.llDecode:
                onSwitchChanged(hardDecodeSwitch, !hardDecodeSwitch.isChecked());
                hardDecodeSwitch.setChecked(!hardDecodeSwitch.isChecked());
                break;

            case R.id.llRegionSelection:
                Intent regionSelectintent = new Intent(this, RegionSelectCountry.class);
                startActivity(regionSelectintent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        setTitle(R.string.user_setting);
        // The version-check row is hidden in the China region, and so is the warning-tone row
        // below.
        if (RegionConfig.isChina()) {
            findView(R.id.llCheckVersion).setVisibility(View.GONE);
        }
        LabelLayout llMessageWarningTone = (LabelLayout) findView(R.id.llMessageWarningTone);
        if (RegionConfig.isChina()) {
            llMessageWarningTone.setVisibility(View.GONE);
        }
        warningToneText = (TextView) llMessageWarningTone.getDescriptionView();

        LabelLayout llRegionSelection = (LabelLayout) findView(R.id.llRegionSelection);
        // The region row is made visible only for restricted countries; otherwise it keeps the
        // visibility set in the layout.
        if (RegionConfig.isRestrictedCountry()) {
            llRegionSelection.setVisibility(View.VISIBLE);
        }
        regionText = (TextView) llRegionSelection.getDescriptionView();
        llRegionSelection.setOnClickListener(this);
        llMessageWarningTone.setOnClickListener(this);

        findView(R.id.llTrafficStatistics).setOnClickListener(this);
        findView(R.id.llCheckVersion).setOnClickListener(this);
        findView(R.id.llDecode).setOnClickListener(this);
        findView(R.id.btnLogout).setOnClickListener(this);
        findView(R.id.llDebug).setOnClickListener(this);
        findView(R.id.llReceiveEmail).setOnClickListener(this);

        int isSupportHD = HdModelChecker.getInstance().checkModelList();

        // Without a stored choice, hardware decoding defaults to on only when checkModelList
        // returns 1.
        final boolean isHardDecode = PreferenceHelper.getInstance().getBoolean("isHardDecode", (isSupportHD == 1 ? true : false));
        LabelLayout llDecode = (LabelLayout) findView(R.id.llDecode);
        hardDecodeSwitch = (zjSwitch) llDecode.getIndicatorView();
        hardDecodeSwitch.setOnSwitchChangedListener(this);
        hardDecodeSwitch.setChecked(isHardDecode);
        // Debug mode is stored as an int; only 1 counts as enabled, matching the 1 or 0 that
        // onSwitchChanged writes.
        debugEnabled = AdPathHelper.getDebugMode() == 1;
        LabelLayout llDebug = (LabelLayout) findView(R.id.llDebug);
        debugSwitch = (zjSwitch) llDebug.getIndicatorView();
        debugSwitch.setOnSwitchChangedListener(this);
        debugSwitch.setChecked(debugEnabled);

        LabelLayout llReceiveEmail = (LabelLayout) findView(R.id.llReceiveEmail);
        receiveEmailSwitch = (zjSwitch) llReceiveEmail.getIndicatorView();
        receiveEmailSwitch.setChecked(UserManager.getInstance().getUserInfo().isReceiveEmail());
        // Turning off touch handling leaves the row click, which waits for the server, as the only
        // way to change this switch.
        receiveEmailSwitch.setHandleTouchEvent(false);

        boolean optOutSplash = PreferenceHelper.getInstance().getBoolean("isOptOutSplash", true);
        LabelLayout llOptOutSplash = (LabelLayout) findView(R.id.llOptOutSplash);
        optOutSplashSwitch = (zjSwitch) llOptOutSplash.getIndicatorView();
        optOutSplashSwitch.setOnSwitchChangedListener(this);
        optOutSplashSwitch.setChecked(optOutSplash);

        LabelLayout llCustomUrl = (LabelLayout) findView(R.id.llCustomUrl);
        llCustomUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserSettingActivity.this, CustomUrlActivity.class));
            }
        });

        LabelLayout llConnect = (LabelLayout) findView(R.id.llConnect);
        llConnect.setOnClickListener(this);
        preConnectSwitch = (zjSwitch) llConnect.getIndicatorView();
        boolean hasPreConnect = PreferenceHelper.getInstance().getBoolean("HAS_PRE_CONNECT", true);

        preConnectSwitch.setOnSwitchChangedListener(this);
        preConnectSwitch.setChecked(hasPreConnect);

        // The debug, custom URL and pre-connect rows are hidden, although their switches are still
        // set from stored values and wired to onSwitchChanged above.
        llDebug.setVisibility(View.GONE);
        llCustomUrl.setVisibility(View.GONE);
        llConnect.setVisibility(View.GONE);

        loadWarningToneName();
        updateRegionText();
    }

    /**
     * The changed switch is identified by reference. The email switch is never registered as a
     * listener, so it never reaches this method.
     */
    @Override
    public void onSwitchChanged(zjSwitch obj, boolean status) {
        if (obj == debugSwitch) {
            AntsLog.d("UserSettingActivity", "onSwitchChanged obj==swDebug status=" + status);
            // Stores 1 or 0, then resetDebugServer refreshes AppUrlConfig with false.
            AdPathHelper.setDebugMode(status ? 1 : 0);
            resetDebugServer();
        } else if (obj == hardDecodeSwitch) {
            AntsLog.d("UserSettingActivity", "onSwitchChanged obj==swDecode status=" + status);
            PreferenceHelper.getInstance().putBoolean("isHardDecode", status);
        } else if (obj == optOutSplashSwitch) {
            PreferenceHelper.getInstance().putBoolean("isOptOutSplash", status);
        } else if (obj == preConnectSwitch) {
            PreferenceHelper.getInstance().putBoolean("HAS_PRE_CONNECT", status);
        }
    }

}
