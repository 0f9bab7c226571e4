package com.dorvania.yicamera.activity.login;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;

/**
 * The forgotten password: a new one for the account, with the code the server sent to it.
 */
public class ResetPasswordActivity extends AccountCodeActivity {
    @Override
    String codeKind() {
        return AccountApi.CODE_RESET;
    }

    @Override
    int titleRes() {
        return R.string.account_password_forgot;
    }

    @Override
    void submit(String account, String password, String code, YiResponseCallback callback) {
        api.resetPassword(account, password, code, callback);
    }

    @Override
    int doneRes() {
        return R.string.account_password_resetSuccessful;
    }
}
