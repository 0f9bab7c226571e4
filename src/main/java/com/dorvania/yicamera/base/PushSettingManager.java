package com.dorvania.yicamera.base;

import com.dorvania.yicamera.callback.CloudApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's push settings of a camera that the cloud keeps: whether the app is told when the
 * camera goes offline (1 on, 0 off).
 */
public class PushSettingManager {
    private static final int OK = 20000;
    private static final PushSettingManager INSTANCE = new PushSettingManager();

    public interface ResultListener<T> {
        /** On the main thread; errCode is the server's code (or -1 when no reply came). */
        void onResult(boolean isSuc, int errCode, T result);
    }

    public static PushSettingManager getInstance() {
        return INSTANCE;
    }

    /** GET v2/device/offline_notify: the camera's offline notification flag. */
    public void getOfflineNotify(String uid, ResultListener<Integer> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        request(CloudApi.METHOD_GET, params, listener);
    }

    /** POST v2/device/offline_notify: sets it; the answer holds the flag kept. */
    public void setOfflineNotify(String uid, int status, ResultListener<Integer> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", String.valueOf(status));
        request(CloudApi.METHOD_POST, params, listener);
    }

    private void request(String method, Map<String, String> params, ResultListener<Integer> listener) {
        CloudApi.requestSigned("v2/device/offline_notify", method, params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                int code = reply == null ? response.code() : reply.optInt("code", -1);
                if (code != OK) {
                    listener.onResult(false, code, null);
                    return;
                }
                JSONObject data = reply.optJSONObject("data");
                listener.onResult(true, code, data == null ? 0 : data.optInt("status"));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                listener.onResult(false, -1, null);
            }
        });
    }
}
