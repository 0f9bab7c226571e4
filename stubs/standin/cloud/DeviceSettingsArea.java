// Stand-in for the vendor's cloud server (see CloudServer): the settings it keeps for a camera
// outside the camera itself, as the settings screens read and write them (db.DeviceManager's
// device info, network.WarnModeRequester's ONVIF, video backup and warning requests).
//
// Paths (CloudApi's signed paths; a uid or did that is not one of the account's cameras gets
// NOT_FOUND):
//   GET  /v2/device/info          uid → {powerOnSchedule, powerOffSchedule, routerBackup}: each
//        schedule {type, status, time, repeat} (off, no time, once, until set), the router backup
//        {enable, resolution, period, disk} (all 0 until set), the alert video length
//        recordSetting {duration} (6 s until set) and the time zone (timeZone, timeZoneId; none
//        until set).
//   POST /v2/device/info          uid, info (JSON) → each of those keys info holds replaces the
//        one kept.
//   GET  /v2/device/onvif         uid → {state, onvifAccount, onvifPassword} (0, "", "" until set).
//   POST /v2/device/onvif         uid, state, onvifAccount, onvifPassword → kept.
//   GET  /v2/device/video_backup  did → the backup info kept ({} until set).
//   POST /v2/device/video_backup  did, info (JSON) → kept.
//   POST /v2/device/close_warning alarm_id → the warning is closed (closedWarnings lists them).
//   GET  /bs/v8/baby/equipment/switch  uid → the baby camera's temperature and humidity alert
//        settings (BabyCamConfig's keys; a test sets them: setBabyCamConfig), signed as the
//        baby-service GETs are.
//   POST /bs/v8/baby/equipment/switch  uid and the four thresholds and state (JSON) → kept.
package standin.cloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettingsArea {
    private static final String[] INFO_KEYS = {"powerOnSchedule", "powerOffSchedule", "routerBackup", "recordSetting", "timeZone", "timeZoneId"};
    /** Device info of each camera, by uid. */
    private static final Map<String, JSONObject> infos = new HashMap<>();
    /** ONVIF settings of each camera, by uid. */
    private static final Map<String, JSONObject> onvif = new HashMap<>();
    /** Backup info of each camera, by did. */
    private static final Map<String, JSONObject> backups = new HashMap<>();
    private static final List<String> closedWarnings = new ArrayList<>();
    /** Temperature and humidity alert settings of each baby camera, by uid. */
    private static final Map<String, JSONObject> babyCamConfigs = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (DeviceSettingsArea.class) {
                infos.clear();
                onvif.clear();
                backups.clear();
                closedWarnings.clear();
                babyCamConfigs.clear();
            }
        });
        server.signed("GET", "/v2/device/info", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, deviceInfo(uid));
        });
        server.signed("POST", "/v2/device/info", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONObject info = new JSONObject(params.get("info"));
            synchronized (DeviceSettingsArea.class) {
                JSONObject kept = deviceInfo(uid);
                for (String key : INFO_KEYS) {
                    if (info.has(key)) {
                        kept.put(key, info.get(key));
                    }
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/onvif", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, getOnvif(uid));
        });
        server.signed("POST", "/v2/device/onvif", (account, params) -> {
            String uid = params.get("uid");
            Integer state = CloudServer.number(params.get("state"));
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            if (state == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (DeviceSettingsArea.class) {
                onvif.put(uid, new JSONObject().put("state", state)
                        .put("onvifAccount", params.getOrDefault("onvifAccount", ""))
                        .put("onvifPassword", params.getOrDefault("onvifPassword", "")));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/video_backup", (account, params) -> {
            String did = params.get("did");
            if (!HomeSceneArea.ownsDid(account, did)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, getVideoBackup(did));
        });
        server.signed("POST", "/v2/device/video_backup", (account, params) -> {
            String did = params.get("did");
            if (!HomeSceneArea.ownsDid(account, did)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (DeviceSettingsArea.class) {
                backups.put(did, new JSONObject(params.get("info")));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/bs/v8/baby/equipment/switch", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (DeviceSettingsArea.class) {
                return CloudServer.envelope(CloudServer.OK, babyCamConfigs.getOrDefault(uid, new JSONObject()));
            }
        });
        server.signed("POST", "/bs/v8/baby/equipment/switch", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (DeviceSettingsArea.class) {
                JSONObject config = babyCamConfigs.computeIfAbsent(uid, key -> new JSONObject());
                for (String key : new String[]{"lessHumidityThreshold", "lessTemperatureThreshold",
                        "moreHumidityThreshold", "moreTemperatureThreshold", "temperatureHumidityState"}) {
                    config.put(key, Integer.parseInt(params.get(key)));
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v2/device/close_warning", (account, params) -> {
            synchronized (DeviceSettingsArea.class) {
                closedWarnings.add(params.getOrDefault("alarm_id", ""));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    public static synchronized void setBabyCamConfig(String uid, JSONObject config) {
        babyCamConfigs.put(uid, config);
    }

    /** Baby camera uid's alert settings as kept (null until set). */
    public static synchronized JSONObject babyCamConfig(String uid) {
        return babyCamConfigs.get(uid);
    }

    /** Camera uid's device info as kept (the defaults until set). */
    public static synchronized JSONObject deviceInfo(String uid) {
        JSONObject info = infos.get(uid);
        if (info == null) {
            info = defaultInfo();
            infos.put(uid, info);
        }
        return info;
    }

    private static JSONObject defaultInfo() {
        try {
            return new JSONObject()
                    .put("powerOnSchedule", schedule("schedule_power_on"))
                    .put("powerOffSchedule", schedule("schedule_power_off"))
                    .put("routerBackup", new JSONObject().put("enable", 0).put("resolution", 0)
                            .put("period", 0).put("disk", 0))
                    .put("recordSetting", new JSONObject().put("duration", 6));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized JSONObject getOnvif(String uid) {
        JSONObject info = onvif.get(uid);
        if (info != null) {
            return info;
        }
        try {
            return new JSONObject().put("state", 0).put("onvifAccount", "").put("onvifPassword", "");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized JSONObject getVideoBackup(String did) {
        JSONObject info = backups.get(did);
        return info != null ? info : new JSONObject();
    }

    public static synchronized List<String> getClosedWarnings() {
        return new ArrayList<>(closedWarnings);
    }

    private static JSONObject schedule(String type) throws org.json.JSONException {
        return new JSONObject().put("type", type).put("status", 0).put("time", "").put("repeat", "");
    }
}
