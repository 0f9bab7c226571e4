// Stand-in for the vendor's cloud server (see CloudServer): what the device list (home tab) asks
// before it changes the account's scene.
//
// Paths (CloudApi's signed paths):
//   GET /v2/scene/alarm_devices  → {uids}: the account's devices that can take the scene now (the
//        ones the test did not give "online": false), comma-separated.
package standin.cloud;

import org.json.JSONObject;

final class DeviceListArea {
    private DeviceListArea() {
    }

    static void install(CloudServer server) {
        server.signed("GET", "/v2/scene/alarm_devices", (account, params) -> {
            StringBuilder uids = new StringBuilder();
            for (String uid : account.devices) {
                JSONObject details = account.deviceDetails.get(uid);
                if (details != null && !details.optBoolean("online", true)) continue;
                if (uids.length() > 0) uids.append(',');
                uids.append(uid);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("uids", uids.toString()));
        });
    }
}
