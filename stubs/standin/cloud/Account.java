// Stand-in for the vendor's cloud server (see CloudServer): what it keeps for one account, in
// memory. The account signs in with its password; its requests are signed with token and
// tokenSecret joined by '&'.
package standin.cloud;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Account {
    final String account;
    String password;
    final String userId;
    final String token;
    String tokenSecret;

    /** The uids of the account's cameras. */
    final List<String> devices = new ArrayList<>();
    /** What v2/device/list tells of each camera (DeviceInfo's fields), by uid. */
    final Map<String, JSONObject> deviceDetails = new LinkedHashMap<>();
    /** Device state messages, each as v2/message/list returns it. */
    final List<JSONObject> messages = new ArrayList<>();
    /** The account's scene (home, away, ...); the app only reads it. */
    int sceneId;
    /** The scene's devices, as the app last posted them (comma-separated). */
    String sceneUids = "";
    /** E911 addresses by addressId, each as /users/address/query returns it. */
    final Map<Integer, JSONObject> addresses = new LinkedHashMap<>();
    /** For each addressId, the uids of the cameras placed at that address. */
    final Map<Integer, Set<String>> addressDevices = new LinkedHashMap<>();
    /** Whether a test subscribed the account to E911 (CloudServer.subscribeE911). */
    boolean e911;

    Account(String account, String password, String userId, String token, String tokenSecret) {
        this.account = account;
        this.password = password;
        this.userId = userId;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    Set<String> devicesAt(int addressId) {
        return addressDevices.computeIfAbsent(addressId, id -> new LinkedHashSet<>());
    }

    /**
     * The user the sign-in returns, with the fields of the app's UserInfo: among them the number of
     * its cameras, whether one of its cloud services is in service (vip) and the first and last
     * name that UserArea keeps for it.
     */
    JSONObject user(CloudServer server) throws Exception {
        String[] name = UserArea.nameOf(userId);
        return new JSONObject().put("userId", userId).put("account", account).put("name", account).put("token", token)
                .put("tokenSecret", tokenSecret).put("tnpEnabled", false)
                .put("cameraCount", String.valueOf(devices.size()))
                .put("vip", CloudServiceArea.of(server).inService(userId))
                .put("userFirstName", name[0]).put("userLastName", name[1]);
    }
}
