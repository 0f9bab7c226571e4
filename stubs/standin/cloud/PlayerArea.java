// Stand-in for the vendor's cloud server, the path the app's live view (CameraPlayerFragment,
// through WarnModeRequester.refreshPassword) asks when a camera refuses its password: the
// camera's current view password (GET /v2/device/password, "uid": {password}), as the account's
// device list holds it; a camera not in the list gets NOT_FOUND. Signed, see CloudServer; it is
// part of CloudServer (installed by its constructor) and keeps no state of its own.
package standin.cloud;

import org.json.JSONObject;

public class PlayerArea {
    static void install(CloudServer server) {
        server.signed("GET", "/v2/device/password", (account, params) -> {
            synchronized (server) {
                JSONObject device = account.deviceDetails.get(params.get("uid"));
                if (device == null) {
                    return CloudServer.envelope(CloudServer.NOT_FOUND, null);
                }
                return CloudServer.envelope(CloudServer.OK,
                        new JSONObject().put("password", device.optString("password")));
            }
        });
    }
}
