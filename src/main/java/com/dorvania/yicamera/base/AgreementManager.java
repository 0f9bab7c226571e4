package com.dorvania.yicamera.base;

import android.os.Bundle;

import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.network.AccountApi;
import com.dorvania.yicamera.network.ResultCallback;
import com.dorvania.yicamera.network.YiResponseCallback;

import org.json.JSONObject;

/**
 * The signed-in user's consent to the user agreement and the privacy policy, kept by the server.
 */
public class AgreementManager {
    private static final AgreementManager INSTANCE = new AgreementManager();

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the user's consent: state 1 accepts, 0 revokes. The server's code 20000 reaches
     * onSuccess(20000, true); another code, or a failed request (its HTTP status), reaches
     * onFailure with the server's message when there is one.
     */
    public void updateAgreement(int state, final ResultCallback<Boolean> callback) {
        UserInfo user = UserManager.getInstance().getUserInfo();
        new AccountApi(user.getUserId(), user.getToken()).updateAgreement(state, new YiResponseCallback() {
            @Override
            public void onSuccess(int requestCmd, JSONObject result) {
                int code = result.optInt("code", -1);
                if (code == 20000) {
                    callback.onSuccess(code, true);
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("message", result.optString("message"));
                    callback.onFailure(code, extra);
                }
            }

            @Override
            public void onFailure(int requestCmd, String errorMessage) {
                callback.onFailure(requestCmd, null);
            }
        });
    }
}
