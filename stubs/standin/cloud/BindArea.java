// Stand-in for the vendor's cloud server (see CloudServer): the binding of a camera by QR code.
// The app asks for a bind key, puts it with the Wi-Fi into the QR code the camera reads, and polls
// the key until the camera has bound itself to the account. Which camera reads the code is a
// test's call (cameraWillBind): the next key the account asks for is read by that camera, which
// binds after the given number of polls; a key no camera read keeps answering "waiting" until the
// app gives up. A camera that bound is in the account's device list (v2/device/list).
//
// Paths (CloudApi's signed paths):
//   POST /v2/device/bindkey/new   → {bindkey}: a new key of the account.
//   GET  /v2/device/bindkey       bindkey → {code, uid, retryDelay}: code 1 bound (uid), 0 waiting
//        (retryDelay 1 s), -2 a key the account never got, -3 an expired key (expireKeys).
//   POST /v2/device/nickname      uid, nickname → the account's camera uid has that nickName in
//        the device list; NOT_FOUND for a camera not the account's.
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BindArea {
    /** A key handed out: the camera that read it (null: none), polls left before it binds. */
    private static class Key {
        String userId;
        JSONObject camera;
        int pollsLeft;
        boolean expired;
    }

    private static final Map<String, Key> keys = new HashMap<>();
    /** The camera that reads each account's next key, and after how many polls it binds. */
    private static final Map<String, Object[]> pending = new HashMap<>();
    private static int nextKey = 1;

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (BindArea.class) {
                keys.clear();
                pending.clear();
                nextKey = 1;
            }
        });
        server.signed("POST", "/v2/device/bindkey/new", (account, params) -> {
            synchronized (BindArea.class) {
                Key key = new Key();
                key.userId = account.userId;
                Object[] camera = pending.remove(account.userId);
                if (camera != null) {
                    key.camera = (JSONObject) camera[0];
                    key.pollsLeft = (Integer) camera[1];
                }
                String name = "BK" + (nextKey++);
                keys.put(name, key);
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("bindkey", name));
            }
        });
        server.signed("GET", "/v2/device/bindkey", (account, params) -> {
            JSONObject camera;
            synchronized (BindArea.class) {
                Key key = keys.get(params.get("bindkey"));
                if (key == null || !key.userId.equals(account.userId)) {
                    return CloudServer.envelope(CloudServer.OK, new JSONObject().put("code", -2));
                }
                if (key.expired) {
                    return CloudServer.envelope(CloudServer.OK, new JSONObject().put("code", -3));
                }
                if (key.camera == null || key.pollsLeft-- > 0) {
                    return CloudServer.envelope(CloudServer.OK, new JSONObject().put("code", 0).put("retryDelay", 1));
                }
                camera = key.camera;
            }
            if (!account.devices.contains(camera.getString("uid"))) {
                server.addDevice(account.userId, camera);
            }
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("code", 1)
                    .put("uid", camera.getString("uid")));
        });
        server.signed("POST", "/v2/device/nickname", (account, params) -> {
            String uid = params.get("uid");
            if (uid == null || !account.devices.contains(uid)) {
                return CloudServer.envelope(CloudServer.NOT_FOUND, null);
            }
            JSONObject device = account.deviceDetails.get(uid);
            if (device == null) {
                device = new JSONObject().put("uid", uid);
                account.deviceDetails.put(uid, device);
            }
            device.put("nickName", params.get("nickname"));
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    /**
     * The next bind key user userId asks for is read by camera (DeviceInfo's fields, "uid" among
     * them), which binds itself after the app has polled the key polls times.
     */
    public static synchronized void cameraWillBind(String userId, JSONObject camera, int polls) {
        pending.put(userId, new Object[]{camera, polls});
    }

    /** Every key handed out so far has expired. */
    public static synchronized void expireKeys() {
        for (Key key : keys.values()) {
            key.expired = true;
        }
    }
}
