package com.dorvania.yicamera.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.fragment.VerificationDialogFragment;
import com.dorvania.yicamera.listener.VerificationListener;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;
import com.dorvania.yicamera.util.AccountValidator;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;

import org.json.JSONObject;

/**
 * The form of sign-up and of the password reset: an account (e-mail or phone), the verification
 * code the server sends to it, and a password. Done, the account is remembered for the sign-in
 * screen and the form closes. A refusal shows under the field it concerns. A phone number gets its
 * code by SMS, sent once the image code of VerificationDialogFragment is typed right.
 */
abstract class AccountCodeActivity extends SimpleBarRootActivity {
    /** The account is already taken (sign-up). */
    static final int ACCOUNT_EXISTS = 20252;
    /** No such account (reset). */
    static final int ACCOUNT_NOT_FOUND = 20253;
    /** The verification code is not the one sent. */
    static final int WRONG_CODE = 20255;

    private EdittextLayout accountLayout;
    private EdittextLayout codeLayout;
    private EdittextLayout passwordLayout;
    final AccountApi api = new AccountApi("", "");

    /** AccountApi.CODE_REGISTER or CODE_RESET. */
    abstract String codeKind();

    abstract int titleRes();

    /** Sends the form. */
    abstract void submit(String account, String password, String code, YiResponseCallback callback);

    /** The text told when the form is done. */
    abstract int doneRes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_code);
        setTitle(titleRes());
        accountLayout = findView(R.id.etAccount);
        codeLayout = findView(R.id.etCode);
        passwordLayout = findView(R.id.etPassword);
        findView(R.id.tvGetCode).setOnClickListener(this);
        findView(R.id.btnSubmit).setOnClickListener(this);
    }

    private String account() {
        return accountLayout.getEdittext().getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGetCode:
                if (TextUtils.isEmpty(account())) {
                    accountLayout.showError(getString(R.string.account_err_accountEmpty));
                    return;
                }
                if (AccountValidator.isPhone(account())) {
                    VerificationDialogFragment.newInstanceWithListener(smsSent).show(getSupportFragmentManager(), account());
                    return;
                }
                showLoading();
                api.sendVerifyCode(account(), codeKind(), new Reply(R.string.account_code_sent, false));
                break;
            case R.id.btnSubmit:
                String code = codeLayout.getEdittext().getText().toString().trim();
                String password = passwordLayout.getEdittext().getText().toString();
                if (TextUtils.isEmpty(account())) {
                    accountLayout.showError(getString(R.string.account_err_accountEmpty));
                } else if (TextUtils.isEmpty(code)) {
                    codeLayout.showError(getString(R.string.account_err_code));
                } else if (!AccountValidator.isValidPassword(password)) {
                    passwordLayout.showError(getString(R.string.account_err_passwordFormt));
                } else {
                    showLoading();
                    submit(account(), password, code, new Reply(doneRes(), true));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /** The image code's dialog tells that the SMS code went out. */
    private final VerificationListener smsSent = new VerificationListener() {
        @Override
        public void onVerifySuccess(VerificationDialogFragment dialog, String result) {
            getHelper().showToast(R.string.account_code_sent);
        }

        @Override
        public void onCloseClick(VerificationDialogFragment dialog) {
        }

        @Override
        public void onInputClick(VerificationDialogFragment dialog) {
        }

        @Override
        public void onRefreshClick(VerificationDialogFragment dialog) {
        }
    };

    /** Tells the server's answer; finishing closes the form once done. */
    private class Reply implements YiResponseCallback {
        private final int doneRes;
        private final boolean finishing;

        Reply(int doneRes, boolean finishing) {
            this.doneRes = doneRes;
            this.finishing = finishing;
        }

        @Override
        public void onSuccess(int requestCmd, JSONObject result) {
            dismissLoading();
            switch (result.optInt("code", -1)) {
                case 20000:
                    getHelper().showToast(doneRes);
                    if (finishing) {
                        PreferenceHelper.getInstance().putString(LoginPlatformActivity.LAST_USER_ACCOUNT, account());
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case ACCOUNT_EXISTS:
                    accountLayout.showError(getString(R.string.account_err_accountExists));
                    break;
                case ACCOUNT_NOT_FOUND:
                    accountLayout.showError(getString(R.string.account_err_inexistence));
                    break;
                case WRONG_CODE:
                    codeLayout.showError(getString(R.string.account_err_code));
                    break;
                default:
                    getHelper().showToast(R.string.account_err_network);
                    break;
            }
        }

        @Override
        public void onFailure(int requestCmd, String errorMessage) {
            dismissLoading();
            getHelper().showToast(R.string.account_err_network);
        }
    }
}
