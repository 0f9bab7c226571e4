package com.dorvania.yicamera.network;

import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The account requests of the verification dialog: the picture of an image code, and an SMS code
 * sent to the account once the image code typed is right.
 */
public class AccountApi extends BaseApiClient {

    public AccountApi(String account, String code) {
        super(account, code);
    }

    /**
     * The reply's JSON goes to onSuccess (its "code" tells whether the SMS was sent), a failed
     * request to onFailure; the request code passed is the HTTP client's.
     */
    public void sendSmsCode(String account, String code, final YiResponseCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("code", code);
        httpClient.postWithParams(buildApiUrl("/v2/user/sms_code"), new RequestParams(params), new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                callback.onSuccess(httpCode, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(httpCode, exp.getMessage());
            }
        });
    }

    /** A new image code; its picture comes to the callback's onResponse. */
    public void requestVerifyCodeImage(HttpCallback callback) {
        httpClient.get(buildApiUrl("/v2/user/verify_code_image"), callback);
    }
}
