package com.dorvania.yicamera.network;

import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The account's requests: of a signed-in user (its userId and token given), or, for sign-up, the
 * password reset and the verification dialog's codes, of no one. Each posts its parameters; the server's envelope
 * reaches onSuccess with the request's command (its "code" 20000 when done, else the refusal),
 * and a reply other than HTTP 200 reaches onFailure with its status.
 */
public class AccountApi extends BaseApiClient {
    public static final int CMD_CHANGE_PASSWORD = 2;
    public static final int CMD_VERIFY_CODE = 3;
    public static final int CMD_REGISTER = 4;
    public static final int CMD_RESET_PASSWORD = 5;
    public static final int CMD_FEEDBACK = 6;
    public static final int CMD_AGREEMENT = 7;

    /** Kinds of verification code. */
    public static final String CODE_REGISTER = "register";
    public static final String CODE_RESET = "reset";

    public AccountApi(String userId, String token) {
        super(userId, token);
    }

    /** POST /v2/user/change_password: 20261 when the old password is wrong. */
    public void changePassword(String account, String oldPassword, String newPassword, final YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", appId);
        map.put("account", account);
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        post("/v2/user/change_password", map, CMD_CHANGE_PASSWORD, callback);
    }

    /** POST /v2/user/verify_code: sends a code of kind (CODE_REGISTER, CODE_RESET) to account. */
    public void sendVerifyCode(String account, String kind, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("type", kind);
        post("/v2/user/verify_code", map, CMD_VERIFY_CODE, callback);
    }

    /** POST /v2/user/register: a new account, with the code sent to it. */
    public void register(String account, String password, String code, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("code", code);
        post("/v2/user/register", map, CMD_REGISTER, callback);
    }

    /** POST /v2/user/reset_password: a new password, with the code sent to the account. */
    public void resetPassword(String account, String password, String code, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("code", code);
        post("/v2/user/reset_password", map, CMD_RESET_PASSWORD, callback);
    }

    /** POST /v2/user/feedback: the user's text and how to reach them. */
    public void sendFeedback(String content, String contact, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", appId);
        map.put("content", content);
        map.put("contact", contact);
        post("/v2/user/feedback", map, CMD_FEEDBACK, callback);
    }

    /** POST /v2/user/agreement: the user accepts (1) or revokes (0) the agreements. */
    public void updateAgreement(int state, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", appId);
        map.put("state", String.valueOf(state));
        post("/v2/user/agreement", map, CMD_AGREEMENT, callback);
    }

    private void post(String path, LinkedHashMap<String, String> map, final int cmd, final YiResponseCallback callback) {
        RequestParams params = new RequestParams(map);
        httpClient.postWithParams(buildApiUrl(path), params, new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                callback.onSuccess(cmd, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(httpCode, exp == null ? null : exp.getMessage());
            }
        });
        logRequestUrl(path, params);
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

    public static final int CMD_DEVICE_RIGHT = 8;
    public static final int CMD_TNP_INFO = 9;

    /** POST /v2/device/check_right: whether the user may still view the shared camera uid (41407: no). */
    public void checkDeviceRight(String userId, String uid, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", userId);
        map.put("uid", uid);
        post("/v2/device/check_right", map, CMD_DEVICE_RIGHT, callback);
    }

    /** POST /v2/device/tnp_info: a TNP camera's DID, InitString and License. */
    public void getTnpInfo(String userId, String uid, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", userId);
        map.put("uid", uid);
        post("/v2/device/tnp_info", map, CMD_TNP_INFO, callback);
    }

    /*
     * A camera's push settings of account accountId: app push and WeChat alerts (flag "1" on,
     * "0" off) and the QR code that binds WeChat to it. The reply's JSON goes to the callback.
     */
    public static final int CMD_APP_PUSH = 11;
    public static final int CMD_WEIXIN_PUSH = 12;
    public static final int CMD_WEIXIN_QRCODE = 10;

    /** GET /v2/push/app_push: {app_push_flag}. */
    public void getAppPush(String accountId, String uid, YiResponseCallback callback) {
        get("/v2/push/app_push", pushParams(accountId, uid), CMD_APP_PUSH, callback);
    }

    public void setAppPush(String accountId, String uid, String flag, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = pushParams(accountId, uid);
        map.put("app_push_flag", flag);
        post("/v2/push/app_push", map, CMD_APP_PUSH, callback);
    }

    /** GET /v2/weixin/push: {openid, push_flag}. */
    public void getWeixinPush(String accountId, String uid, YiResponseCallback callback) {
        get("/v2/weixin/push", pushParams(accountId, uid), CMD_WEIXIN_PUSH, callback);
    }

    public void setWeixinPush(String accountId, String uid, String flag, YiResponseCallback callback) {
        LinkedHashMap<String, String> map = pushParams(accountId, uid);
        map.put("push_flag", flag);
        post("/v2/weixin/push", map, CMD_WEIXIN_PUSH, callback);
    }

    /** GET /v2/weixin/qrcode: {qrCode}, the mini program page that binds WeChat. */
    public void getWeixinQrCode(String accountId, String uid, YiResponseCallback callback) {
        get("/v2/weixin/qrcode", pushParams(accountId, uid), CMD_WEIXIN_QRCODE, callback);
    }

    private LinkedHashMap<String, String> pushParams(String accountId, String uid) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", accountId);
        map.put("uid", uid);
        return map;
    }

    private void get(String path, LinkedHashMap<String, String> map, final int cmd, final YiResponseCallback callback) {
        httpClient.getWithParams(buildApiUrl(path), new RequestParams(map), new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                callback.onSuccess(cmd, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(httpCode, exp == null ? null : exp.getMessage());
            }
        });
    }
}
