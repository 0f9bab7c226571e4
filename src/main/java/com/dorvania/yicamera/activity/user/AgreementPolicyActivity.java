/*
 * Shows the user-agreement and privacy-policy entries, plus a button that revokes consent. The
 * entries open web pages at the addresses in the agreement config. Revoking asks for confirmation,
 * then updates the agreement through AgreementManager. After a successful update it logs the user
 * out and restarts at the login screen for the region. Every link and the revoke button respond
 * only when the config marks the agreement as enabled.
 */
package com.dorvania.yicamera.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.AgreementManager;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.config.UserAgreement;
import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.base.ui.DialogButtonListener;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogFragment;

public class AgreementPolicyActivity extends SimpleBarRootActivity {
    private UserAgreement agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement_policy);
        setTitle(R.string.account_login_agreementPolicy);
        agreement = AdPathHelper.getUserAgreement();
        // When the agreement is disabled, no click listeners are set, so the three items stay
        // unresponsive.
        if (agreement.enabled) {
            findView(R.id.userAgreement).setOnClickListener(this);
            findView(R.id.privacyPolicy).setOnClickListener(this);
            findView(R.id.btnRevoke).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacyPolicy:
                WebViewActivity.launch(this, "", agreement.privacyPolicyUrl);
                break;
            case R.id.userAgreement:
                WebViewActivity.launch(this, "", agreement.userAgreementUrl);
                break;
            case R.id.btnRevoke:
                // Only the left-button callback acts here; the right button just closes the dialog
                // without revoking.
                getHelper().showConfirmDialog(R.string.account_login_disagreementConfirm, R.string.cloud_revokeOk, R.string.cancel, new DialogButtonListener() {
                    @Override
                    public void onDialogRightBtnClick(SimpleDialogFragment fragment) {
                    }

                    @Override
                    public void onDialogLeftBtnClick(SimpleDialogFragment fragment) {
                        revokeAgreement();
                    }
                });
                break;
        }
    }

    private void revokeAgreement() {
        // Only a successful result logs the user out; on failure nothing happens and the user
        // stays on this screen.
        AgreementManager.getInstance().updateAgreement(0, new ResultCallback<Boolean>() {
            @Override
            public void onFailure(int code, Bundle bundle) {
            }

            @Override
            public void onSuccess(int code, Boolean result) {
                goToLogin();
            }
        });
    }

    private void goToLogin() {
        UserManager.getInstance().logout(getApplicationContext());
        Intent intent = new Intent(this, RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so the user cannot go back to
        // signed-in screens once logged out.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
