package com.dorvania.yicamera.db;

import android.content.Context;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.listener.AlertListCallback;
import com.google.gson.Gson;
import com.syvolin.cloud.newCloud.util.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Access to the alerts kept on this phone. It is brought up at app start with the application
 * context, before any alert is read.
 */
public class AlertDao {
    private static volatile AlertDao instance;

    private Context context;

    /**
     * The alerts fetched for each account (by the account name the caller gives), oldest first.
     */
    private final Map<String, List<AlertInfo>> alerts = new HashMap<>();

    private AlertDao() {
    }

    public static AlertDao getInstance() {
        if (instance == null) {
            synchronized (AlertDao.class) {
                if (instance == null) {
                    instance = new AlertDao();
                }
            }
        }
        return instance;
    }

    /**
     * Called once from AntsApplication.onCreate. The application context is kept, never the one
     * passed in, so no activity is held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Fetches the alerts of account's devices newer than the newest one held for it from the
     * cloud (v2/alert/list, signed, as the signed-in user), keeps them and hands the new ones to
     * callback, on the calling thread: the request is made there, so call it off the main
     * thread. A request that fails or is refused gives onFailure.
     */
    public void queryAlertDelta(String account, ResultCallback<List<AlertInfo>> callback) {
        List<AlertInfo> delta = new ArrayList<>();
        try {
            long since;
            synchronized (alerts) {
                List<AlertInfo> held = alerts.get(account);
                since = held == null || held.isEmpty() ? 0 : held.get(held.size() - 1).time + 1;
            }
            Map<String, String> params = new HashMap<>();
            params.put("begin_time", String.valueOf(since));
            JSONObject reply = CloudApi.requestSigned("v2/alert/list", CloudApi.METHOD_GET, params).execute().body();
            if (reply == null || reply.optInt("code", -1) != 20000) {
                callback.onFailure();
                return;
            }
            JSONArray list = reply.optJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; list != null && i < list.length(); i++) {
                delta.add(gson.fromJson(list.getJSONObject(i).toString(), AlertInfo.class));
            }
            delta.sort((a, b) -> Long.compare(a.time, b.time));
            synchronized (alerts) {
                List<AlertInfo> held = alerts.get(account);
                if (held == null) {
                    held = new ArrayList<>();
                    alerts.put(account, held);
                }
                held.addAll(delta);
            }
        } catch (Exception e) {
            callback.onFailure();
            return;
        }
        callback.onSuccess(delta);
    }

    /**
     * Forgets the alerts held for account that are older than before (now is the time the caller
     * reckons from); callback hears the start, then the alerts that remain.
     */
    public void deleteAlerts(String account, long before, long now, AlertListCallback<List<AlertInfo>> callback) {
        callback.onRequestStart();
        List<AlertInfo> remaining = new ArrayList<>();
        synchronized (alerts) {
            List<AlertInfo> held = alerts.get(account);
            if (held != null) {
                held.removeIf(alert -> alert.time < before);
                remaining.addAll(held);
            }
        }
        callback.onSuccess(remaining);
    }
}
