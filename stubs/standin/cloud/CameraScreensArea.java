// Stand-in for the vendor's cloud server (see CloudServer): the camera's name, as the camera's
// own setting screens write it (its newest firmware is SettingsPageArea's).
//
// Paths (CloudApi's signed paths; a uid that is not one of the account's cameras gets NOT_FOUND):
//   POST /v2/device/name      uid, nickName → the camera's nickName in the device list
//        (v2/device/list) becomes it; an empty name gets BAD_PARAMS.
package standin.cloud;

import org.json.JSONObject;

public class CameraScreensArea {
    static void install(CloudServer server) {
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
    }
}
