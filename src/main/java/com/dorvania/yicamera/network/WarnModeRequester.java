package com.dorvania.yicamera.network;

import com.dorvania.yicamera.bean.BindKeyResult;
import android.os.Bundle;

import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.OnvifInfo;
import com.dorvania.yicamera.bean.VideoBackupInfo;
import com.dorvania.yicamera.bean.WarnMode;
import com.dorvania.yicamera.callback.CloudApi;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The warn-mode (arm/disarm) requests to the cloud: a device's warning and its on/off switch
 * (v2/device/warn_mode), a device's alert switches (v2/device/alert_switch) and the account's
 * scene (v2/scene/status). All are CloudApi's signed requests; callbacks come on the main thread,
 * onSuccess with the server's code 20000, onFailure with the server's code (or -1 when no reply
 * came) and the message under "message". remote asks for the requests of a device reached
 * through another account (shared): they go to the same paths.
 */
public class WarnModeRequester {
    private static final int OK = 20000;

    private final boolean remote;

    private WarnModeRequester(boolean remote) {
        this.remote = remote;
    }

    public static WarnModeRequester getInstance(boolean remote) {
        return new WarnModeRequester(remote);
    }

    public static WarnModeRequester create(boolean remote) {
        return getInstance(remote);
    }

    /** The account's latest warning, of any device. */
    public void getWarnMode(ResultCallback<WarnMode> callback) {
        getWarnMode(null, callback);
    }

    /** The warning of device uid. */
    public void getWarnMode(String uid, ResultCallback<WarnMode> callback) {
        Map<String, String> params = new HashMap<>();
        if (uid != null) {
            params.put("uid", uid);
        }
        send("v2/device/warn_mode", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), WarnMode.class));
    }

    /** Switches device uid's warn mode on ("1") or off ("0"). */
    public void setWarnMode(String uid, String mode, ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("mode", mode);
        send("v2/device/warn_mode", CloudApi.METHOD_POST, params, callback, data -> null);
    }

    /** Clears device uid's warning: its warn mode goes off. */
    public void request(String uid, ResultCallback<Void> callback) {
        setWarnMode(uid, "0", callback);
    }

    /** Sets the account's scene to sceneMode (SceneDialogFragment2's codes); source tells who. */
    public void setSceneMode(int sceneMode, int source, ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("scene_id", String.valueOf(sceneMode));
        params.put("source", String.valueOf(source));
        send("v2/scene/status", CloudApi.METHOD_POST, params, callback, data -> null);
    }

    /** The alert switches of device deviceId of user userId. */
    public void getAlertSwitchInfo(String deviceId, String userId, ResultCallback<AlertSwitchInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        send("v2/device/alert_switch", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), AlertSwitchInfo.class));
    }

    /**
     * Stores info as device deviceId's alert switches; sync asks the server to pass them to the
     * device too.
     */
    public void setAlertSwitchInfo(String deviceId, String userId, AlertSwitchInfo info, boolean sync,
                                   ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        params.put("info", new Gson().toJson(info));
        params.put("sync", sync ? "1" : "0");
        send("v2/device/alert_switch", CloudApi.METHOD_POST, params, callback, data -> null);
    }

    /** The requests of the settings kept under a camera's server id (DeviceInfo.getServerDeviceId). */
    public static WarnModeRequester getApi(String serverDeviceId) {
        return getInstance(false);
    }

    /** Closes the warning alarmId (the alert that set the camera's warning off). */
    public void closeWarning(String alarmId, ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("alarm_id", alarmId);
        send("v2/device/close_warning", CloudApi.METHOD_POST, params, callback, data -> null);
    }

    /** Camera uid's ONVIF access: on or off, and its account and password. */
    public void getOnvifInfo(String uid, String token, ResultCallback<OnvifInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        send("v2/device/onvif", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), OnvifInfo.class));
    }

    public void setOnvifInfo(String uid, String token, OnvifInfo info, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("state", String.valueOf(info.getState()));
        params.put("onvifAccount", info.getOnvifAccount());
        params.put("onvifPassword", info.getOnvifPassword());
        send("v2/device/onvif", CloudApi.METHOD_POST, params, callback, data -> true);
    }

    /** The video backup of camera did, as the server keeps it for cameras of the new backup. */
    public void getVideoBackupInfo(String did, ResultCallback<VideoBackupInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        send("v2/device/video_backup", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), VideoBackupInfo.class));
    }

    public void setVideoBackupInfo(String did, VideoBackupInfo info, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        params.put("info", new Gson().toJson(info));
        send("v2/device/video_backup", CloudApi.METHOD_POST, params, callback, data -> true);
    }

    private interface Parser<T> {
        T parse(Object data) throws Exception;
    }

    private <T> void send(String path, String method, Map<String, String> params, ResultCallback<T> callback,
                          Parser<T> parser) {
        if (remote) {
            params.put("remote", "1");
        }
        CloudApi.requestSigned(path, method, params).enqueue(new Callback<JSONObject>() {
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
                T data;
                try {
                    data = parser.parse(reply.opt("data"));
                } catch (Exception e) {
                    Bundle extra = new Bundle();
                    extra.putString("message", String.valueOf(e));
                    callback.onFailure(-1, extra);
                    return;
                }
                callback.onSuccess(code, data);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                Bundle extra = new Bundle();
                extra.putString("message", String.valueOf(t));
                callback.onFailure(-1, extra);
            }
        });
    }

    /** The requester for a camera's server (getApi), under the names the player calls. */
    public static WarnModeRequester of(String serverDeviceId) {
        return getApi(serverDeviceId);
    }

    public static WarnModeRequester getRequester(String serverDeviceId) {
        return getApi(serverDeviceId);
    }

    /**
     * The camera's current view password from the server (v2/device/password: the camera id and
     * the token or key the device list gave), as its "password".
     */
    public void refreshPassword(String userId, String id, String token, ResultCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("uid", id);
        params.put("token", token);
        send("v2/device/password", CloudApi.METHOD_GET, params, callback,
                data -> ((JSONObject) data).optString("password"));
    }

    /**
     * Whether the camera that was handed bindKey (in the pairing QR code) has bound itself to the
     * account yet (v2/device/bindkey): BindKeyResult's code says.
     */
    public void queryBindKey(String bindKey, ResultCallback<BindKeyResult> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("bindkey", bindKey);
        send("v2/device/bindkey", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), BindKeyResult.class));
    }

    /**
     * Whether the cloud answers the account's requests at all (its device list): the status code
     * a failed binding is reported with.
     */
    public void query(ResultCallback<Void> callback) {
        send("v2/device/list", CloudApi.METHOD_GET, new HashMap<>(), callback, data -> null);
    }

    /**
     * The account's alerts (v2/alert/list) from start to end, in seconds, at most count of them;
     * userId is the signed-in user the request is signed for.
     */
    public void getAlertList(String userId, long start, long end, int count, ResultCallback<java.util.List<com.dorvania.yicamera.bean.AlertInfo>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("begin_time", String.valueOf(start * 1000));
        params.put("end_time", String.valueOf(end * 1000));
        params.put("count", String.valueOf(count));
        send("v2/alert/list", CloudApi.METHOD_GET, params, callback, data -> {
            java.util.List<com.dorvania.yicamera.bean.AlertInfo> alerts = new java.util.ArrayList<>();
            org.json.JSONArray list = data instanceof org.json.JSONArray ? (org.json.JSONArray) data : new org.json.JSONArray();
            Gson gson = new Gson();
            for (int i = 0; i < list.length() && alerts.size() < count; i++) {
                com.dorvania.yicamera.bean.AlertInfo alert = gson.fromJson(list.getJSONObject(i).toString(), com.dorvania.yicamera.bean.AlertInfo.class);
                if (alert.alertTime <= end * 1000) {
                    alerts.add(alert);
                }
            }
            return alerts;
        });
    }

    /* The camera settings page's requests. */

    /** The alert switches of device deviceId (the settings page's name for getAlertSwitchInfo). */
    public void getAlertSwitch(String deviceId, String userId, ResultCallback<AlertSwitchInfo> callback) {
        getAlertSwitchInfo(deviceId, userId, callback);
    }

    public void setAlertSwitch(String deviceId, String userId, AlertSwitchInfo info, boolean sync,
                               ResultCallback<Void> callback) {
        setAlertSwitchInfo(deviceId, userId, info, sync, callback);
    }

    /** Whether the doorbell uid rings its chime (v2/device/chime: {status}, 1 on). */
    public void getChimeStatus(String userId, String uid, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        send("v2/device/chime", CloudApi.METHOD_GET, params, callback,
                data -> data instanceof JSONObject && ((JSONObject) data).optInt("status") == 1);
    }

    public void setChimeStatus(String userId, String uid, boolean on, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("status", on ? "1" : "0");
        send("v2/device/chime", CloudApi.METHOD_POST, params, callback, data -> on);
    }

    /** Whether the pincode of camera deviceId is switched off (v2/device/pincode/status). */
    public void getPincodeDisabled(String userId, String deviceId, String token, ResultCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("did", deviceId);
        send("v2/device/pincode/status", CloudApi.METHOD_GET, params, callback,
                data -> data instanceof JSONObject && ((JSONObject) data).optBoolean("disabled"));
    }

    /**
     * The newest firmware the cloud holds for camera uid of model, whose firmware is
     * currentVersion (v2/device/firmware): hasNewVersion, latestVersion, its description, URL and
     * checksum.
     */
    public void getNewestVersion(String model, String did, String sn, String deviceType, String platform, String uid,
                                 String currentVersion, ResultCallback<com.dorvania.yicamera.bean.DeviceUpdateInfo> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("model", model);
        params.put("uid", uid);
        params.put("version", currentVersion);
        params.put("deviceType", deviceType);
        params.put("platform", platform);
        send("v2/device/firmware", CloudApi.METHOD_GET, params, callback,
                data -> new Gson().fromJson(String.valueOf(data), com.dorvania.yicamera.bean.DeviceUpdateInfo.class));
    }
}
