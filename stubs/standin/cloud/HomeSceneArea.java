// Stand-in for the vendor's cloud server (see CloudServer): the home/away scene and the warn mode
// of the cameras, as the app's warn-mode requests (network.WarnModeRequester), the device list's
// view model and the alert delta (db.AlertDao) read them. The scene itself stays CloudServer's
// (the account's sceneId, read by GET /v2/scene/status); this area sets it.
//
// Paths (CloudApi's signed paths; a uid or did that is not one of the account's cameras gets
// NOT_FOUND):
//   POST /v2/scene/status       scene_id → the account's scene becomes scene_id.
//   GET  /v2/device/warn_mode   [uid] → the camera's warning {uid, type, time, mode}; without a
//        uid the account's latest warning (type 0 and time 0 when there is none).
//   POST /v2/device/warn_mode   uid, mode ("1" on, "0" off) → the camera's warn mode; "0" also
//        clears its warning (type 0).
//   GET  /v2/device/alert_switch  did → the camera's alert switches (the app's AlertSwitchInfo
//        fields); a camera not yet set has alarmFlag and videoFlag "1" and the whole day.
//   POST /v2/device/alert_switch  did, info (the switches as JSON), sync → stores them.
//   GET  /v2/alert/list         begin_time (ms) → the account's alerts at or after it, oldest
//        first, each {alertId, uid, type, subType, time, imageUrl, videoUrl} and what else the
//        test gave it (category, photoPwd, videoPwd: the keys the files are encrypted with), with
//        faceCount, the faces FaceTagArea holds for it.
//   POST /v2/alert/delete       alert_id → the account's alert of that alertId is gone (NOT_FOUND
//        when it has none).
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSceneArea {
    /** Warn mode ("1"/"0") of each camera, by uid. */
    private static final Map<String, String> warnModes = new HashMap<>();
    /** The latest warning of each camera {uid, type, time}, by uid. */
    private static final Map<String, JSONObject> warnings = new HashMap<>();
    /** The alert switches of each camera, by did. */
    private static final Map<String, JSONObject> alertSwitches = new HashMap<>();
    /** The alerts of each account, by userId. */
    private static final Map<String, List<JSONObject>> alerts = new HashMap<>();
    private static CloudServer server;

    static void install(CloudServer cloudServer) {
        // The state stays with the first server made (the tests' SERVER): a second one that a
        // test makes (CustomUrlActivityTest's) must not take it over.
        if (server == null) {
            server = cloudServer;
        }
        server.onReset(() -> {
            warnModes.clear();
            warnings.clear();
            alertSwitches.clear();
            alerts.clear();
        });
        server.signed("POST", "/v2/scene/status", (account, params) -> {
            Integer scene = CloudServer.number(params.get("scene_id"));
            if (scene == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            account.sceneId = scene;
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/warn_mode", (account, params) -> {
            String uid = params.get("uid");
            if (uid == null) {
                JSONObject latest = new JSONObject().put("uid", "").put("type", 0).put("time", 0);
                for (String camera : account.devices) {
                    JSONObject warning = warningOf(camera);
                    if (warning.getLong("time") > latest.getLong("time")) {
                        latest = warning;
                    }
                }
                return CloudServer.envelope(CloudServer.OK, latest);
            }
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, warningOf(uid));
        });
        server.signed("POST", "/v2/device/warn_mode", (account, params) -> {
            String uid = params.get("uid");
            String mode = params.get("mode");
            if (!"1".equals(mode) && !"0".equals(mode)) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            warnModes.put(uid, mode);
            if ("0".equals(mode) && warnings.containsKey(uid)) {
                warnings.get(uid).put("type", 0);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/alert_switch", (account, params) -> {
            String did = params.get("did");
            if (!ownsDid(account, did)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONObject info = alertSwitches.get(did);
            return CloudServer.envelope(CloudServer.OK, info != null ? info : new JSONObject()
                    .put("alarmFlag", "1").put("videoFlag", "1").put("startTime", 0).put("endTime", 86400));
        });
        server.signed("POST", "/v2/device/alert_switch", (account, params) -> {
            String did = params.get("did");
            if (!ownsDid(account, did)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            alertSwitches.put(did, new JSONObject(params.get("info")));
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/alert/list", (account, params) -> {
            Long begin = CloudServer.longNumber(params.get("begin_time"));
            if (begin == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject alert : alerts.getOrDefault(account.userId, new ArrayList<>())) {
                if (alert.optLong("time") >= begin) {
                    found.add(new JSONObject(alert.toString())
                            .put("faceCount", FaceTagArea.faceCountOf(alert.optString("alertId"))));
                }
            }
            found.sort((a, b) -> Long.compare(a.optLong("time"), b.optLong("time")));
            return CloudServer.envelope(CloudServer.OK, new JSONArray(found));
        });
        server.signed("POST", "/v2/alert/delete", (account, params) -> {
            String alertId = params.get("alert_id");
            synchronized (HomeSceneArea.class) {
                List<JSONObject> held = alerts.getOrDefault(account.userId, new ArrayList<>());
                if (alertId == null || !held.removeIf(alert -> alertId.equals(alert.optString("alertId")))) {
                    return CloudServer.envelope(CloudServer.NOT_FOUND, null);
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    private static JSONObject warningOf(String uid) throws Exception {
        JSONObject warning = warnings.getOrDefault(uid, new JSONObject().put("uid", uid).put("type", 0).put("time", 0));
        return new JSONObject(warning.toString()).put("mode", warnModes.getOrDefault(uid, "0"));
    }

    /** Whether did is the deviceId (or, lacking one, the uid) of one of the account's cameras. */
    static boolean ownsDid(Account account, String did) {
        for (String uid : account.devices) {
            JSONObject details = account.deviceDetails.get(uid);
            String deviceId = details == null ? null : details.optString("deviceId", null);
            if (did != null && (did.equals(deviceId) || did.equals(uid))) {
                return true;
            }
        }
        return false;
    }

    /** The alert switches kept for camera did ({} when none were set). */
    public static synchronized JSONObject alertSwitchOf(String did) {
        JSONObject info = alertSwitches.get(did);
        return info != null ? info : new JSONObject();
    }

    /** Camera uid's warning: an alarm of kind type at time (ms). */
    public static synchronized void addWarning(String uid, int type, long time) throws Exception {
        warnings.put(uid, new JSONObject().put("uid", uid).put("type", type).put("time", time));
    }

    /** The warn mode the app last set for camera uid ("1", "0"), null when it set none. */
    public static synchronized String warnModeOf(String uid) {
        return warnModes.get(uid);
    }

    /** An alert of the account userId: {alertId, uid, type, subType, time, imageUrl, videoUrl}. */
    public static synchronized void addAlert(String userId, JSONObject alert) {
        alerts.computeIfAbsent(userId, id -> new ArrayList<>()).add(alert);
    }

    /** The alertIds of the account userId's alerts, in the order they were added. */
    public static synchronized List<String> alertIdsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject alert : alerts.getOrDefault(userId, new ArrayList<>())) {
            ids.add(alert.optString("alertId"));
        }
        return ids;
    }

    /** The scene of the account userId, as GET /v2/scene/status gives it. */
    public static void setScene(String userId, int sceneId) {
        synchronized (server) {
            server.byUserId(userId).sceneId = sceneId;
        }
    }
}
