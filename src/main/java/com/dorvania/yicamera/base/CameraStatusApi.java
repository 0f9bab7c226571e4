package com.dorvania.yicamera.base;

import android.os.Bundle;

import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.network.ResultCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The cloud's record of a camera's state that the settings page keeps up to date: whether the
 * camera is switched on ("1") or off ("0"), and the end of its timelapse when the camera is
 * switched off (HttpClient's timelapse stop).
 */
public class CameraStatusApi {
    private static final int OK = 20000;

    /** POST v2/device/camera_status: status "1" on, "0" off. */
    public static void uploadCameraStatus(String uid, String status, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", status);
        CloudApi.requestSigned("v2/device/camera_status", CloudApi.METHOD_POST, params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                int code = reply == null ? response.code() : reply.optInt("code", -1);
                if (code != OK) {
                    Bundle extra = new Bundle();
                    extra.putString("message", reply == null ? response.message() : reply.optString("message"));
                    callback.onFailure(code, extra);
                    return;
                }
                callback.onSuccess(code, Boolean.TRUE);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Bundle extra = new Bundle();
                extra.putString("message", String.valueOf(t));
                callback.onFailure(-1, extra);
            }
        });
    }

    /** Ends camera uid's timelapse on the cloud, as the timelapse screens do. */
    public static void stopTimelapsedPhotographyByUID(String uid, String type, ResultCallback<Boolean> callback) {
        HttpClient.stopTimelapse(uid, type, callback);
    }
}
