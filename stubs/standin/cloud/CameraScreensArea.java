// Stand-in for the vendor's cloud server (see CloudServer): the camera's name and its newest
// firmware, as the camera's own setting screens write and read them.
//
// Paths (CloudApi's signed paths; a uid that is not one of the account's cameras gets NOT_FOUND):
//   POST /v2/device/name      uid, nickName → the camera's nickName in the device list
//        (v2/device/list) becomes it; an empty name gets BAD_PARAMS.
//   GET  /v2/device/firmware  uid, version → {hasNewVersion, latestVersion, updateDescription}:
//        the newest firmware held (a test sets it: setFirmware) when it differs from version,
//        else hasNewVersion false.
package standin.cloud;

import org.json.JSONObject;

public class CameraScreensArea {
    private static String firmwareVersion;
    private static String firmwareDescription;

    static void install(CloudServer server) {
        server.onReset(() -> setFirmware(null, null));
        server.signed("POST", "/v2/device/name", (account, params) -> {
            String uid = params.get("uid");
            String name = params.getOrDefault("nickName", "");
            if (!account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            if (name.trim().isEmpty()) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            JSONObject device = account.deviceDetails.get(uid);
            if (device == null) {
                account.deviceDetails.put(uid, device = new JSONObject().put("uid", uid));
            }
            device.put("nickName", name);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/device/firmware", (account, params) -> {
            if (!account.devices.contains(params.get("uid"))) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONObject info = new JSONObject();
            synchronized (CameraScreensArea.class) {
                boolean newer = firmwareVersion != null && !firmwareVersion.equals(params.get("version"));
                info.put("hasNewVersion", newer);
                if (newer) {
                    info.put("latestVersion", firmwareVersion).put("updateDescription", firmwareDescription);
                }
            }
            return CloudServer.envelope(CloudServer.OK, info);
        });
    }

    /** The newest firmware the server offers (null: none). */
    public static synchronized void setFirmware(String version, String description) {
        firmwareVersion = version;
        firmwareDescription = description;
    }
}
