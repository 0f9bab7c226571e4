package com.dorvania.yicamera.base;

import com.dorvania.yicamera.callback.CloudApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A shared camera's requests on the cloud (signed v2/share paths) by the account it is shared
 * with: a visit is recorded when its player opens, and the account can leave the share, after
 * which the camera is no longer in its device list. Each callback comes on the main thread with
 * the server's code (0 when no reply came).
 */
public class DeviceCloudManager {
    public interface Callback<T> {
        void onResult(boolean isSuccess, int errorCode, T content);
    }

    /** The same callback, under the name the shared camera's settings use. */
    public interface ResultCallback<T> extends Callback<T> {
    }

    private static final int OK = 20000;
    private static final DeviceCloudManager instance = new DeviceCloudManager();

    public static DeviceCloudManager getInstance() {
        return instance;
    }

    public void uploadVisitRecord(String uid, Callback<Boolean> callback) {
        request("v2/share/visit", uid, callback);
    }

    public void cancelShare(String uid, Callback<Boolean> callback) {
        request("v2/share/quit", uid, callback);
    }

    private void request(String path, String uid, final Callback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        CloudApi.requestSigned(path, CloudApi.METHOD_POST, params).enqueue(new retrofit2.Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                int code = reply == null ? response.code() : reply.optInt("code", 0);
                callback.onResult(code == OK, code, code == OK);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onResult(false, 0, false);
            }
        });
    }
}
