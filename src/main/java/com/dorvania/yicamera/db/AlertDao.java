package com.dorvania.yicamera.db;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepository;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.listener.AlertListCallback;
import com.google.gson.Gson;
import com.syvolin.cloud.newCloud.util.ResultCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.json.JSONArray;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TreeSet;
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
     * Forgets the alerts held for every account (at sign-out).
     */
    public void clear() {
        synchronized (alerts) {
            alerts.clear();
        }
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
                since = held == null || held.isEmpty() ? 0 : held.get(held.size() - 1).alertTime + 1;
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
            delta.sort((a, b) -> Long.compare(a.alertTime, b.alertTime));
            synchronized (alerts) {
                List<AlertInfo> held = alerts.get(account);
                if (held == null) {
                    held = new ArrayList<>();
                    alerts.put(account, held);
                }
                long newest = held.isEmpty() ? Long.MIN_VALUE : held.get(held.size() - 1).alertTime;
                delta.removeIf(alert -> alert.alertTime <= newest);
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
                held.removeIf(alert -> alert.alertTime < before);
                remaining.addAll(held);
            }
        }
        callback.onSuccess(remaining);
    }

    /**
     * Like queryLatest; reset first forgets the alerts held for account, so the cloud's whole list
     * is read again (what was deleted elsewhere goes).
     */
    public void queryPage(String account, boolean reset, String did, List<Integer> types, long start, long end,
                          int from, int to, com.dorvania.yicamera.callback.AlertListCallback<List<AlertInfo>> callback) {
        if (reset) {
            synchronized (alerts) {
                alerts.remove(account);
            }
        }
        queryLatest(account, did, types, start, end, from, to, callback);
    }

    /**
     * Brings account's alerts up to date from the cloud (queryAlertDelta, on a thread of its own),
     * then answers on the main thread with positions [from, to) of its alerts of the camera did
     * (empty: any), of types (-1: any) and of time start to end, newest first.
     */
    public void queryLatest(String account, String did, List<Integer> types, long start, long end,
                            int from, int to, com.dorvania.yicamera.callback.AlertListCallback<List<AlertInfo>> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> queryAlertDelta(account, new ResultCallback<List<AlertInfo>>() {
            @Override
            public void onSuccess(List<AlertInfo> delta) {
                List<AlertInfo> found = new ArrayList<>();
                synchronized (alerts) {
                    for (AlertInfo alert : alerts.getOrDefault(account, new ArrayList<>())) {
                        if ((did == null || did.isEmpty() || did.equals(alert.did)) && matches(alert, types)
                                && alert.alertTime >= start && alert.alertTime <= end) {
                            found.add(alert);
                        }
                    }
                }
                found.sort((a, b) -> Long.compare(b.alertTime, a.alertTime));
                List<AlertInfo> page = new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(to, found.size())));
                for (AlertInfo alert : page) {
                    alert.status = AlertDatabase.getInstance().isRead(alert.alertId) ? 1 : 0;
                }
                main.post(() -> callback.onSuccess(page));
            }

            @Override
            public void onFailure() {
                main.post(callback::onFailure);
            }
        })).start();
    }

    private static boolean matches(AlertInfo alert, List<Integer> types) {
        return types == null || types.isEmpty() || types.contains(-1) || types.contains(alert.alertType);
    }

    /**
     * The days (yyyyMMdd, oldest first) on which the held alerts of the cameras dids have an alert of
     * types (-1: any).
     */
    public List<String> alertDays(List<String> dids, List<Integer> types) {
        TreeSet<String> days = new TreeSet<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        synchronized (alerts) {
            for (List<AlertInfo> held : alerts.values()) {
                for (AlertInfo alert : held) {
                    if (dids.contains(alert.did) && matches(alert, types)) {
                        days.add(format.format(alert.alertTime));
                    }
                }
            }
        }
        return new ArrayList<>(days);
    }

    /**
     * Deletes the alerts in the cloud (v2/alert/delete, one by alertId, as the signed-in user
     * userId) on a thread of its own, and from those held; callback hears on the main thread: true
     * once the cloud has deleted them all, onFailure when it refuses one.
     */
    public void deleteAlerts(String userId, List<AlertInfo> toDelete, ResultCallback<Boolean> callback) {
        List<AlertInfo> list = new ArrayList<>(toDelete);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean deleted = true;
            for (AlertInfo alert : list) {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("alert_id", alert.alertId);
                    JSONObject reply = CloudApi.requestSigned("v2/alert/delete", CloudApi.METHOD_POST, params).execute().body();
                    deleted = reply != null && reply.optInt("code", -1) == 20000;
                } catch (Exception e) {
                    deleted = false;
                }
                if (!deleted) {
                    break;
                }
                synchronized (alerts) {
                    for (List<AlertInfo> held : alerts.values()) {
                        held.removeIf(one -> one.alertId != null && one.alertId.equals(alert.alertId));
                    }
                }
            }
            boolean allDeleted = deleted;
            main.post(() -> {
                if (allDeleted) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure();
                }
            });
        }).start();
    }

    /**
     * Reads the alert again from the cloud (its image URL may have expired; AlertRepository
     * stores what comes back); callback hears true on the main thread once it has.
     */
    public void refreshAlertInfo(String account, Alert alert, ResultCallback<Boolean> callback) {
        AlertRepository.INSTANCE.updateAlertFromServer(alert)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(fresh -> callback.onSuccess(true), error -> callback.onFailure());
    }

    /**
     * Reads alert's URLs again from the cloud (v2/alert/list from its time), off the main thread;
     * callback hears, on the main thread, true once alert holds fresh ones, false when the cloud
     * no longer lists it, or onFailure when the request fails.
     */
    public void refreshAlertUrl(String account, AlertInfo alert, ResultCallback<Boolean> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("begin_time", String.valueOf(alert.alertTime));
                JSONObject reply = CloudApi.requestSigned("v2/alert/list", CloudApi.METHOD_GET, params).execute().body();
                if (reply == null || reply.optInt("code", -1) != 20000) {
                    main.post(callback::onFailure);
                    return;
                }
                JSONArray list = reply.optJSONArray("data");
                for (int i = 0; list != null && i < list.length(); i++) {
                    AlertInfo fresh = new Gson().fromJson(list.getJSONObject(i).toString(), AlertInfo.class);
                    if (fresh.isSame(alert)) {
                        main.post(() -> {
                            alert.imageUrl = fresh.imageUrl;
                            alert.videoUrl = fresh.videoUrl;
                            alert.expireTime = fresh.expireTime;
                            callback.onSuccess(true);
                        });
                        return;
                    }
                }
                main.post(() -> callback.onSuccess(false));
            } catch (Exception e) {
                main.post(callback::onFailure);
            }
        }).start();
    }

    /**
     * Downloads alertInfo's video into its local file (AlertInfo.getVideoPath), decrypted; the
     * callback hears the end on the main thread while activity lives.
     */
    public void downloadAlertVideo(com.syvolin.base.ui.BaseActivity activity, AlertInfo alertInfo,
                                   com.dorvania.yicamera.download.AlertVideoDownloader.DownloadCallback callback) {
        com.dorvania.yicamera.download.AlertVideoDownloader.download(activity, alertInfo, callback);
    }
}
