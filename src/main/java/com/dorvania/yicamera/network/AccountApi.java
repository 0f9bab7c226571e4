package com.dorvania.yicamera.network;

import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The account's requests of a signed-in user.
 */
public class AccountApi extends BaseApiClient {
    public static final int CMD_CHANGE_PASSWORD = 2;

    public AccountApi(String userId, String token) {
        super(userId, token);
    }

    /**
     * POST /v2/user/change_password: the server's envelope reaches onSuccess (code 20000 when the
     * password changed, 20261 when the old one is wrong); a reply other than HTTP 200 reaches
     * onFailure with its status.
     */
    public void changePassword(String account, String oldPassword, String newPassword, final YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", appId);
        map.put("account", account);
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        RequestParams params = new RequestParams(map);
        httpClient.postWithParams(buildApiUrl("/v2/user/change_password"), params, new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                callback.onSuccess(CMD_CHANGE_PASSWORD, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(httpCode, exp == null ? null : exp.getMessage());
            }
        });
        logRequestUrl("/v2/user/change_password", params);
    }
}
