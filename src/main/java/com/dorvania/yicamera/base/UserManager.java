package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.network.BaseApiClient;
import com.dorvania.yicamera.network.HttpCallback;
import com.dorvania.yicamera.network.ResultCallback;
import com.google.gson.Gson;
import com.syvolin.base.bean.Account;
import com.syvolin.base.bean.UserProfile;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.cloud.newCloud.image.CloudRepository;
import com.syvolin.log.AntsLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the signed-in user. The user is kept as JSON under one PreferenceHelper key, so it
 * survives restarts; init reads it back. Until then, and when nothing is stored, getUser returns
 * an empty user, never null. It is also the app's Account, the signed-in user as the modules see
 * it through AppComponent.
 */
public class UserManager implements Account {
    private static final String TAG = "UserManager";
    private static final String KEY_USER_INFO = "USER_INFO";

    private static volatile UserManager instance;

    private UserInfo user = new UserInfo();
    /**
     * The user as getProfile gives it: one object, kept in step with user, so a request layer
     * that holds it signs with the user signed in at the time of each request.
     */
    private final UserProfile profile = new UserProfile();

    private UserManager() {
    }

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the stored user back. A stored value that does not parse is dropped, and the empty
     * user stays.
     */
    public void init(Context context) {
        String json = PreferenceHelper.getInstance().getString(KEY_USER_INFO, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            UserInfo stored = new Gson().fromJson(json, UserInfo.class);
            if (stored != null) {
                setUser(stored);
            }
        } catch (Exception e) {
            AntsLog.e(TAG, "stored user unreadable " + e.getMessage());
            PreferenceHelper.getInstance().remove(KEY_USER_INFO);
        }
    }

    /**
     * Runs once, on the start that first chose the country (RegionConfig clears the stored
     * country then). A sign-in kept from before belongs to a server that may no longer be the
     * chosen one, so it is dropped and the user signs in again.
     */
    public void onFirstLaunch(Context context) {
        AntsLog.d(TAG, "first launch, stored user cleared");
        PreferenceHelper.getInstance().remove(KEY_USER_INFO);
        PreferenceHelper.getInstance().remove("USER_NAME");
        setUser(new UserInfo());
    }

    private void setUser(UserInfo user) {
        this.user = user;
        profile.setUserId(user.getUserId());
        profile.setToken(user.getToken());
        profile.setTokenSecret(user.getTokenSecret());
    }

    public UserInfo getUser() {
        return user;
    }

    /**
     * The same user as getUser(), under the name most screens call.
     */
    public UserInfo getUserInfo() {
        return user;
    }

    /**
     * Signs in with an account (e-mail or phone) and its password. On the server's code 20000
     * the user it returns is kept and callback gets onSuccess(20000, true); any other code, or a
     * request that fails, reaches onFailure with that code (the HTTP status, or 0 without a
     * reply), and the user kept so far stays.
     */
    public void loginWithPassword(String account, String password, ResultCallback<Boolean> callback) {
        new BaseApiClient().login("", "", account, "", password, "", "", "", "", "", loginCallback(0, callback));
    }

    /**
     * Signs in with a third-party platform's sign-in (loginType names the platform), as
     * loginWithPassword does with a password.
     */
    public void loginThirdParty(String loginType, String userId, String nickname, String iconUrl, String accessToken,
                                String extraId, String expiresIn, String macKey, String macAlgorithm, String email,
                                ResultCallback<Boolean> callback) {
        int type = TextUtils.isDigitsOnly(loginType) && !TextUtils.isEmpty(loginType) ? Integer.parseInt(loginType) : 0;
        new BaseApiClient().login(loginType, extraId, userId, iconUrl, accessToken, macKey, expiresIn, macAlgorithm,
                nickname, email, loginCallback(type, callback));
    }

    private HttpCallback loginCallback(int type, ResultCallback<Boolean> callback) {
        return new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject json) {
                int code = json.optInt("code", -1);
                JSONObject data = json.optJSONObject("data");
                if (code != 20000 || data == null) {
                    Bundle extra = new Bundle();
                    extra.putString("message", json.optString("message"));
                    callback.onFailure(code, extra);
                    return;
                }
                UserInfo signedIn = new Gson().fromJson(data.toString(), UserInfo.class);
                signedIn.setType(type);
                setUser(signedIn);
                PreferenceHelper.getInstance().putString(KEY_USER_INFO, new Gson().toJson(signedIn));
                // the signed-in user's id, under which the alert lists keep its alerts
                PreferenceHelper.getInstance().putString("USER_NAME", signedIn.getUserId());
                callback.onSuccess(code, true);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(exp == null ? httpCode : exp.getCode(), null);
            }
        };
    }

    /**
     * Reads the user's details from the server (GET v2/user/info) into the kept user: on code
     * 20000 callback gets onSuccess(20000, true); any other code, or a failed request, reaches
     * onFailure with it and the user stays as it was; so does an answer that comes after the user
     * signed out (onFailure with -1).
     */
    public void refreshUserInfo(ResultCallback<Boolean> callback) {
        CloudApi.requestSigned("v2/user/info", CloudApi.METHOD_GET, null).enqueue(detailCallback(callback));
    }

    /**
     * Changes the user's first and last name (the nickname) on the server (POST v2/user/info),
     * then keeps what the server answers, as refreshUserInfo does.
     */
    public void updateUserName(String firstName, String lastName, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userFirstName", firstName);
        params.put("userLastName", lastName);
        CloudApi.requestSigned("v2/user/info", CloudApi.METHOD_POST, params).enqueue(detailCallback(callback));
    }

    private SafeResponseCallback<JSONObject> detailCallback(ResultCallback<Boolean> callback) {
        // the user the request is made for: an answer that comes after a sign-out is not kept
        UserInfo asked = user;
        return new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeResponse(JSONObject json) {
                if (asked != user) {
                    callback.onFailure(-1, null);
                    return;
                }
                int code = json.optInt("code", -1);
                JSONObject data = json.optJSONObject("data");
                if (code != 20000 || data == null) {
                    callback.onFailure(code, null);
                    return;
                }
                user.setUserFirstName(data.optString("userFirstName"));
                user.setUserLastName(data.optString("userLastName"));
                user.setCameraCount(data.optString("cameraCount"));
                user.setVip(data.optBoolean("vip"));
                PreferenceHelper.getInstance().putString(KEY_USER_INFO, new Gson().toJson(user));
                callback.onSuccess(code, true);
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                callback.onFailure(e.getErrorCode(), null);
            }
        };
    }

    /**
     * Forgets the signed-in user, here and in storage, with the account's devices, fetched alerts,
     * cloud service state and E911 state.
     */
    public void logout(Context context) {
        logout();
    }

    @Override
    public void logout() {
        AntsLog.d(TAG, "logout");
        PreferenceHelper.getInstance().remove(KEY_USER_INFO);
        PreferenceHelper.getInstance().remove("USER_NAME");
        setUser(new UserInfo());
        DeviceManager.getInstance().clear();
        com.dorvania.yicamera.db.AlertDao.getInstance().clear();
        CloudRepository.getInstance().reset();
        com.syvolin.cloud.e911.E911Manager.instance.setE911Info(null);
    }

    @Override
    public String getToken() {
        return user.getToken();
    }

    @Override
    public String getUserId() {
        return user.getUserId();
    }

    @Override
    public int getType() {
        return user.getType();
    }

    @Override
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(user.getUserId());
    }

    /**
     * Whether the user has the paid service, as the server last told (UserInfo.isVip).
     */
    @Override
    public boolean isVip() {
        return user.isVip();
    }

    /**
     * Whether the user is on the China server (RegionConfig.isChina): the cloud screens read it so,
     * for their China branches (GMT+8 days, the activate button).
     */
    @Override
    public boolean isExpired() {
        return RegionConfig.isChina();
    }

    /**
     * The signed-in user with the country and server region currently chosen.
     */
    @Override
    public UserProfile getProfile() {
        profile.setCountry(RegionConfig.getCountryCode());
        profile.setRegion(RegionConfig.getServerRegion());
        return profile;
    }

    /**
     * Whether the user takes the app's e-mails (POST v2/user/receive_email, receiveEmail "1" or
     * "0"): code 20000 gives onSuccess(20000, true), any other code or a failed request onFailure.
     */
    public void updateReceiveEmail(boolean enable, com.dorvania.yicamera.network.request.RequestCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("receiveEmail", enable ? "1" : "0");
        CloudApi.requestSigned("v2/user/receive_email", CloudApi.METHOD_POST, params).enqueue(new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeResponse(JSONObject json) {
                int code = json.optInt("code", -1);
                if (code == 20000) {
                    callback.onSuccess(code, true);
                } else {
                    callback.onFailure(code, null);
                }
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                callback.onFailure(e.getErrorCode(), null);
            }
        });
    }

    /**
     * Signs the user out before the app changes its server region, so no session of the old
     * region is kept.
     */
    public void reset(Context context) {
        logout(context);
    }
}
