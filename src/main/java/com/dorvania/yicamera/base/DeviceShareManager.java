package com.dorvania.yicamera.base;

import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.EventBus;
import com.syvolin.base.event.DeviceListEvent;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Camera sharing on the cloud (signed v2/share paths): the owner invites another account to a
 * camera, lists who it is shared with and removes a share; the invitee lists the invitations it
 * received and accepts one by its code, after which the camera is in its device list. Each
 * callback comes on the main thread with the server's code (0 when no reply came).
 */
public class DeviceShareManager {
    public interface InvitationCallback<T> {
        void onResult(boolean success, int code, T result);
    }

    private static final int OK = 20000;
    private static final DeviceShareManager instance = new DeviceShareManager();

    public static DeviceShareManager getInstance() {
        return instance;
    }

    /** The invitations the signed-in user received. */
    public void queryInvitations(InvitationCallback<List<InvitationInfoInvitee>> callback) {
        request("v2/share/invitations", CloudApi.METHOD_GET, new HashMap<>(), callback, reply -> {
            JSONArray data = reply.optJSONArray("data");
            List<InvitationInfoInvitee> invitations = new ArrayList<>();
            Gson gson = new Gson();
            for (int i = 0; data != null && i < data.length(); i++) {
                invitations.add(gson.fromJson(data.getJSONObject(i).toString(), InvitationInfoInvitee.class));
            }
            return invitations;
        });
    }

    /** Invites account to camera uid; the result is the invitation's code. */
    public void invite(String uid, String account, InvitationCallback<String> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("account", account);
        request("v2/share/invite", CloudApi.METHOD_POST, params, callback,
                reply -> reply.getJSONObject("data").getString("code"));
    }

    /**
     * Accepts the invitation of code (tapped or scanned from the owner's QR code); once accepted,
     * the device list is fetched again (db.DeviceManager, then a DeviceListEvent), so the camera
     * is in it when the callback comes.
     */
    public void accept(String code, final InvitationCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        request("v2/share/accept", CloudApi.METHOD_POST, params, (success, resultCode, accepted) -> {
            if (!success) {
                callback.onResult(false, resultCode, null);
                return;
            }
            DeviceManager.getInstance().fetchMyDevices().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(devices -> {
                        EventBus.getInstance().post(new DeviceListEvent());
                        callback.onResult(true, resultCode, true);
                    }, error -> callback.onResult(true, resultCode, true));
        }, reply -> true);
    }

    /** Who camera uid is shared with: [{account, status}], status as InvitationInfoInvitee's. */
    public void queryShareUsers(String uid, InvitationCallback<JSONArray> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        request("v2/share/users", CloudApi.METHOD_GET, params, callback, reply -> {
            JSONArray data = reply.optJSONArray("data");
            return data != null ? data : new JSONArray();
        });
    }

    /** Ends the share of camera uid with account, pending or accepted. */
    public void removeShare(String uid, String account, InvitationCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("account", account);
        request("v2/share/remove", CloudApi.METHOD_POST, params, callback, reply -> true);
    }

    private interface Reader<T> {
        T read(JSONObject reply) throws Exception;
    }

    private <T> void request(String path, String method, Map<String, String> params,
                             final InvitationCallback<T> callback, final Reader<T> reader) {
        CloudApi.requestSigned(path, method, params).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject reply = response.body();
                int code = reply == null ? response.code() : reply.optInt("code", 0);
                if (code != OK) {
                    callback.onResult(false, code, null);
                    return;
                }
                T result;
                try {
                    result = reader.read(reply);
                } catch (Exception e) {
                    callback.onResult(false, code, null);
                    return;
                }
                callback.onResult(true, code, result);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                callback.onResult(false, 0, null);
            }
        });
    }
}
