/*
 * login reads the two fields, rejects an empty one, then shows loading and calls
 * UserManager.loginWithPassword. The callback always dismisses loading first. onResult with code
 * 20000 returns RESULT_OK to the caller and closes the screen. Any other code, or onError, leaves
 * the screen open with a toast.
 */
package com.dorvania.yicamera.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.network.ResultCallback;
import com.syvolin.base.ui.SimpleBarRootActivity;

/**
 * Signs in with an account (e-mail or phone) and its password; a sign-in that succeeds ends the
 * screen with RESULT_OK, one that fails shows why and stays.
 */
public class UserLoginActivity extends SimpleBarRootActivity {
    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        setTitle(getString(R.string.account_login_title));
        accountInput = findView(R.id.etAccount);
        passwordInput = findView(R.id.etLoginPassword);
        findView(R.id.btnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // One shared toast covers either empty field. The password is not trimmed, so only a truly
        // empty one is caught here.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            getHelper().showToast(R.string.account_login_empty);
            return;
        }
        showLoading();
        UserManager.getInstance().loginWithPassword(account, password, new ResultCallback<Boolean>() {
            @Override
            public void onResult(int code, Boolean data) {
                dismissLoading();
                // Only 20000 counts as signed in. For example, onResult with code 20253 still
                // shows the failure toast.
                if (code == 20000) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    getHelper().showToast(R.string.account_login_failed);
                }
            }

            @Override
            public void onError(int code, Bundle extra) {
                dismissLoading();
                // A null extra or a missing or empty message falls back to the generic failure
                // text.
                String message = extra == null ? null : extra.getString("message");
                getHelper().showToast(TextUtils.isEmpty(message) ? getString(R.string.account_login_failed) : message);
            }
        });
    }
}
