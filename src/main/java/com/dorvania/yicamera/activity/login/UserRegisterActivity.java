package com.dorvania.yicamera.activity.login;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.YiResponseCallback;

/**
 * Sign-up: a new account, with the code the server sent to its address and a password; the user
 * then signs in with it.
 */
public class UserRegisterActivity extends AccountCodeActivity {
    @Override
    String codeKind() {
        return AccountApi.CODE_REGISTER;
    }

    @Override
    int titleRes() {
        return R.string.account_register;
    }

    @Override
    void submit(String account, String password, String code, YiResponseCallback callback) {
        api.register(account, password, code, callback);
    }

    @Override
    int doneRes() {
        return R.string.account_register_done;
    }
}
