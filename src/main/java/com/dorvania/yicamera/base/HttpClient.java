/*
 * Sends the cloud's timelapse requests as signed POSTs through CloudApi and turns each reply into
 * a ResultCallback call. The four public methods only build the form parameters and pass them to
 * send. send treats a reply as a success only when its code is 20000. createTimelapseTask is the
 * only caller that sets returnsTaskId.
 */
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
 * The cloud's timelapse requests: a camera's timelapse (end time in epoch seconds, the video's
 * length in seconds) is registered before the camera starts and ended after it stops; on the new
 * platform as a task with an id.
 */
public class HttpClient {
    private static final int OK = 20000;

    public static void startTimelapse(String uid, String endTime, String interval, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("end_time", endTime);
        params.put("interval", interval);
        send("v2/timelapse/start", params, callback, false);
    }

    public static void stopTimelapse(String uid, String type, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", type);
        send("v2/timelapse/stop", params, callback, false);
    }

    public static void createTimelapseTask(int mode, String uid, String endTime, String interval, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", String.valueOf(mode));
        params.put("uid", uid);
        params.put("end_time", endTime);
        params.put("interval", interval);
        send("v2/timelapse/task", params, callback, true);
    }

    public static void stopTimelapseTask(String taskId, String type, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("task_id", taskId);
        params.put("type", type);
        send("v2/timelapse/task/stop", params, callback, false);
    }

    /** Success gives the reply's data as text (returnsTaskId) or true. */
    @SuppressWarnings("unchecked")
    private static <T> void send(String path, Map<String, String> params, ResultCallback<T> callback, boolean returnsTaskId) {
        CloudApi.requestSigned(path, CloudApi.METHOD_POST, params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                // With no parsable body the HTTP status is used as the code (e.g. 500), which can
                // never equal 20000; a body without a code field gives -1.
                int code = reply == null ? response.code() : reply.optInt("code", -1);
                if (code != OK) {
                    Bundle extra = new Bundle();
                    extra.putString("message", reply == null ? response.message() : reply.optString("message"));
                    callback.onFailure(code, extra);
                    return;
                }
                // The unchecked cast holds only because each caller pairs returnsTaskId with its
                // callback type: true with ResultCallback<String>, false with
                // ResultCallback<Boolean>. A mismatch throws ClassCastException where the callback
                // uses the value.
                callback.onSuccess(code, (T) (returnsTaskId ? reply.optString("data") : Boolean.TRUE));
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A transport failure such as no connection or a timeout reports -1 with the
                // exception's text as the message. That is the same code a reply without a code
                // field gets.
                Bundle extra = new Bundle();
                extra.putString("message", String.valueOf(t));
                callback.onFailure(-1, extra);
            }
        });
    }
}
