/*
 * doLogin checks the two fields, shows loading and passes them to UserManager.loginWithPassword.
 * On success the callback saves the trimmed account under LAST_USER_ACCOUNT, which onCreate reads
 * back to prefill the account field, and then replaces this screen with MAIN. On failure the
 * screen stays and the password field shows the error. onClick routes the three buttons and passes
 * any other view to the superclass.
 */
package com.dorvania.yicamera.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.view.EdittextLayout;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * The China sign-in: an account (phone or e-mail) and its password, through
 * UserManager.loginWithPassword; signed in, the main screen opens. A refusal shows the server's
 * message under the password. It links to sign-up and to the password reset. A screen that
 * signed the user out passes "userPasswordError", the text telling why (0 for none).
 */
public class LoginPlatformActivity extends SimpleBarRootActivity {
    /** The app's main screen, opened once signed in. */
    static final String MAIN = "com.dorvania.yicamera.activity.MainActivity";
    /**
     * Preference key that AccountCodeActivity also writes after a sign-up or reset, so this form
     * prefills with that account.
     */
    static final String LAST_USER_ACCOUNT = "LAST_USER_ACCOUNT";

    private EdittextLayout accountLayout;
    private EdittextLayout passwordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_platform);
        setTitle(R.string.account_login);
        hideNavigationIcon(true);
        accountLayout = findView(R.id.etAccount);
        passwordLayout = findView(R.id.etPassword);
        // An empty string is shown when no account has been stored yet.
        accountLayout.getEdittext().setText(PreferenceHelper.getInstance().getString(LAST_USER_ACCOUNT, ""));
        findView(R.id.btnSignIn).setOnClickListener(this);
        findView(R.id.tvSignUp).setOnClickListener(this);
        findView(R.id.tvForgotPassword).setOnClickListener(this);
        int messageId = getIntent().getIntExtra("userPasswordError", 0);
        if (messageId != 0) {
            getHelper().showToast(messageId);
        }
    }

    private void doLogin() {
        // The account is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        final String account = accountLayout.getEdittext().getText().toString().trim();
        String password = passwordLayout.getEdittext().getText().toString();
        // Fields are checked in order, and only the first empty one gets an error.
        if (TextUtils.isEmpty(account)) {
            accountLayout.showError(getString(R.string.account_err_accountEmpty));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordLayout.showError(getString(R.string.account_regist_password));
            return;
        }
        showLoading();
        UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(int code, Boolean data) {
                dismissLoading();
                // Saved only after a successful sign-in, so a failed attempt never replaces the
                // remembered account.
                PreferenceHelper.getInstance().putString(LAST_USER_ACCOUNT, account);
                Intent intent = new Intent();
                // Opened by class name, so MAIN must match the main screen's full class name.
                intent.setClassName(LoginPlatformActivity.this, MAIN);
                startActivity(intent);
                // Finishing removes the sign-in from the back stack, so Back from the main screen
                // does not return here.
                finish();
            }

            @Override
            public void onFailure(int code, Bundle extra) {
                dismissLoading();
                // A null extra or a missing or empty message falls back to the network error text.
                String message = extra == null ? null : extra.getString("message");
                passwordLayout.showError(TextUtils.isEmpty(message) ? getString(R.string.account_err_network) : message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn:
                doLogin();
                break;
            case R.id.tvSignUp:
                toActivity(UserRegisterActivity.class);
                break;
            case R.id.tvForgotPassword:
                toActivity(ResetPasswordActivity.class);
                break;
            default:
                // Clicks from any other view go to the superclass handler.
                super.onClick(v);
                break;
        }
    }
}
