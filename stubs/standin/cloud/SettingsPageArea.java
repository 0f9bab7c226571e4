// Stand-in for the vendor's cloud server (see CloudServer): what it keeps for the camera's main
// settings page, as base.CameraStatusApi, PushSettingManager, DeviceApiManager,
// network.WarnModeRequester and AccountApi ask for it. A uid or did that is not one of the
// account's cameras gets NOT_FOUND.
//
// Paths (CloudApi's signed paths):
//   POST /v2/device/camera_status     uid, status ("1" on, "0" off) → kept (cameraStatusOf).
//   GET  /v2/device/offline_notify    uid → {status} (1 until set).
//   POST /v2/device/offline_notify    uid, status → kept; answers {status}.
//   POST /v2/device/delete            uid → the camera leaves the account's device list (a shared
//        camera's invitee leaves the share so).
//   GET  /v2/device/chime             uid → {status} (0 until set).
//   POST /v2/device/chime             uid, status → kept.
//   GET  /v2/device/pincode/status    did → {disabled} (true until a test sets a pincode on:
//        setPincodeEnabled).
//   GET  /v2/device/firmware          uid, version → {hasNewVersion, latestVersion,
//        updateDescription, downloadUrl, fileChecksum} of the newest firmware a test gave the
//        camera (setNewestFirmware); hasNewVersion only when it is newer than version, number by
//        number.
// Paths of a user (AccountApi's, named by "userid"):
//   GET  /v2/push/app_push            uid → {app_push_flag} (1 until set).
//   POST /v2/push/app_push            uid, app_push_flag → kept.
//   GET  /v2/weixin/push              uid → {push_flag (0 until set), bind_openid false}: no WeChat
//        account is ever bound here.
//   POST /v2/weixin/push              uid, push_flag → kept.
//   GET  /v2/weixin/qrcode            uid → {qrCode}, a mini-program page of the stand-in.
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SettingsPageArea {
    private static final Map<String, String> cameraStatus = new HashMap<>();
    private static final Map<String, Integer> offlineNotify = new HashMap<>();
    private static final Map<String, Integer> chime = new HashMap<>();
    private static final Set<String> pincodeEnabled = new HashSet<>();
    private static final Map<String, String> newestFirmware = new HashMap<>();
    private static final Map<String, String> appPush = new HashMap<>();
    private static final Map<String, String> weixinPush = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (SettingsPageArea.class) {
                cameraStatus.clear();
                offlineNotify.clear();
                chime.clear();
                pincodeEnabled.clear();
                newestFirmware.clear();
                appPush.clear();
                weixinPush.clear();
            }
        });
        server.signed("POST", "/v2/device/camera_status", (account, params) -> {
            if (!account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (SettingsPageArea.class) {
                cameraStatus.put(params.get("uid"), params.get("status"));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/offline_notify", (account, params) -> {
            if (!account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("status", offlineNotifyOf(params.get("uid"))));
        });
        server.signed("POST", "/v2/device/offline_notify", (account, params) -> {
            Integer status = CloudServer.number(params.get("status"));
            if (!account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            if (status == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (SettingsPageArea.class) {
                offlineNotify.put(params.get("uid"), status);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("status", status));
        });
        server.signed("POST", "/v2/device/delete", (account, params) -> {
            String uid = params.get("uid");
            if (DeviceShareArea.leave(server, account, uid)) {
                return CloudServer.envelope(CloudServer.OK, null);
            }
            synchronized (server) {
                if (!account.devices.remove(uid)) {
                    return CloudServer.envelope(CloudServer.NOT_FOUND, null);
                }
                account.deviceDetails.remove(uid);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/chime", (account, params) -> {
            if (!account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (SettingsPageArea.class) {
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("status", chime.getOrDefault(params.get("uid"), 0)));
            }
        });
        server.signed("POST", "/v2/device/chime", (account, params) -> {
            Integer status = CloudServer.number(params.get("status"));
            if (!account.devices.contains(params.get("uid")) || status == null) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            synchronized (SettingsPageArea.class) {
                chime.put(params.get("uid"), status);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/pincode/status", (account, params) -> {
            synchronized (SettingsPageArea.class) {
                return CloudServer.envelope(CloudServer.OK,
                        new JSONObject().put("disabled", !pincodeEnabled.contains(params.get("did"))));
            }
        });
        server.signed("GET", "/v2/device/firmware", (account, params) -> {
            String uid = params.get("uid");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            String newest;
            synchronized (SettingsPageArea.class) {
                newest = newestFirmware.get(uid);
            }
            JSONObject info = new JSONObject().put("hasNewVersion", newest != null && newer(newest, String.valueOf(params.get("version"))));
            if (newest != null) {
                info.put("latestVersion", newest).put("updateDescription", "Firmware " + newest)
                        .put("downloadUrl", "/firmware/" + uid + "/" + newest + ".bin").put("fileChecksum", "");
            }
            return CloudServer.envelope(CloudServer.OK, info);
        });
        server.user("GET", "/v2/push/app_push", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("app_push_flag", Integer.parseInt(pushOf(appPush, params.get("uid"), "1")))));
        server.user("POST", "/v2/push/app_push", (account, params) -> {
            synchronized (SettingsPageArea.class) {
                appPush.put(params.get("uid"), params.get("app_push_flag"));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.user("GET", "/v2/weixin/push", (account, params) -> CloudServer.envelope(CloudServer.OK,
                new JSONObject().put("push_flag", Integer.parseInt(pushOf(weixinPush, params.get("uid"), "0")))
                        .put("bind_openid", false)));
        server.user("POST", "/v2/weixin/push", (account, params) -> {
            synchronized (SettingsPageArea.class) {
                weixinPush.put(params.get("uid"), params.get("push_flag"));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.user("GET", "/v2/weixin/qrcode", (account, params) -> CloudServer.envelope(CloudServer.OK, null)
                .put("qrCode", "pages/bind/bind?uid=" + params.get("uid")));
    }

    private static synchronized String pushOf(Map<String, String> flags, String uid, String otherwise) {
        String flag = flags.get(uid);
        return flag == null ? otherwise : flag;
    }

    public static synchronized String cameraStatusOf(String uid) {
        return cameraStatus.get(uid);
    }

    public static synchronized int offlineNotifyOf(String uid) {
        return offlineNotify.getOrDefault(uid, 1);
    }

    public static synchronized int chimeOf(String uid) {
        return chime.getOrDefault(uid, 0);
    }

    public static synchronized String appPushOf(String uid) {
        return appPush.get(uid);
    }

    public static synchronized void setPincodeEnabled(String did) {
        pincodeEnabled.add(did);
    }

    /** Whether version a is newer than b, compared number by number ("2.10.0" is newer than "2.9.1"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    public static synchronized void setNewestFirmware(String uid, String version) {
        newestFirmware.put(uid, version);
    }
}
