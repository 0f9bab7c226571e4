package com.dorvania.yicamera.base;

import com.dorvania.yicamera.callback.CloudApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cloud's requests on the account's cameras that the settings pages make: removing a camera
 * (an owned one is unbound, a shared one leaves this account).
 */
public class DeviceApiManager {
    private static final int OK = 20000;
    private static final DeviceApiManager INSTANCE = new DeviceApiManager();

    public interface Callback<T> {
        /** On the main thread; errorCode is the server's code (or -1 when no reply came). */
        void onResult(boolean isSuccess, int errorCode, T result);
    }

    public static DeviceApiManager getInstance() {
        return INSTANCE;
    }

    /** POST v2/device/delete: the camera uid is taken off the account's device list. */
    public void deleteDevice(String uid, Callback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        CloudApi.requestSigned("v2/device/delete", CloudApi.METHOD_POST, params).enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                int code = reply == null ? response.code() : reply.optInt("code", -1);
                callback.onResult(code == OK, code, code == OK);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onResult(false, -1, false);
            }
        });
    }
}
