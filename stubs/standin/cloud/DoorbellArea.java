// Stand-in for the vendor's cloud server (see CloudServer): the account's pincode, which unlocks
// its cameras' view (the player's PincodeFragment) and disarms its home-security (cove) service
// (CovePincodeFragment), the cove service's arming status, and the quick responses its doorbells
// can play to a visitor. The account has a four-digit pincode once a test sets one (setPincode)
// and the quick responses a test adds (addVoice).
//
// Paths (CloudApi's signed paths):
//   POST /v2/cove/status            status, pincode → the account's status becomes status; status 1
//        (disarm) needs the account's pincode: another one gets PINCODE_WRONG and changes nothing.
//        With no pincode it is a by-pass arming (CoveByPassCountActivity, status = the scene mode):
//        the status changes at once, its arming is pending and the former status is kept for revert.
//   GET  /v2/cove/info              → the account's Cove service {active, status, silentArm,
//        orderCode}: active once a test gives it one (setCoveService), status 1 until set.
//   GET  /v2/cove/capacity          → {prepareTime: 30} (seconds an arming waits to be confirmed).
//   GET  /v2/cove/arming            → {armed}: true once the pending arming is confirmed
//        (confirmArming; a test's call).
//   POST /v2/cove/revert            → the status goes back to the one before the pending arming.
//   POST /v2/cove/devices           stays, aways (uids, each followed by a comma) → each of the
//        account's cameras has stayEnabled/awayEnabled in the device list as it is in them.
//   POST /v2/cove/silent            silentArm (0/1) → kept (silentArmOf).
//   POST /v2/device/pincode/check   uid, pincode → OK when uid is one of the account's cameras
//        and pincode the account's, else PINCODE_WRONG.
//   GET  /v2/doorbell/voices        → the account's quick responses {voiceId, voiceName, duration}.
package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoorbellArea {
    /** The pincode given is not the account's. */
    public static final int PINCODE_WRONG = 50046;

    /** The pincode of each account, by userId. */
    private static final Map<String, String> pincodes = new HashMap<>();
    /** The cove status of each account, by userId. */
    private static final Map<String, Integer> statuses = new HashMap<>();
    /** The status before each account's pending by-pass arming, by userId. */
    private static final Map<String, Integer> formerStatuses = new HashMap<>();
    /** The accounts whose pending arming is confirmed. */
    private static final java.util.Set<String> armed = new java.util.HashSet<>();
    /** The silent-arm setting of each account, by userId. */
    private static final Map<String, Integer> silentArms = new HashMap<>();
    /** The Cove service of each account that has one {orderCode}, by userId. */
    private static final Map<String, JSONObject> coveServices = new HashMap<>();
    /** The quick responses of each account, by userId. */
    private static final Map<String, List<JSONObject>> voices = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (DoorbellArea.class) {
                pincodes.clear();
                statuses.clear();
                formerStatuses.clear();
                silentArms.clear();
                armed.clear();
                voices.clear();
                coveServices.clear();
            }
        });
        server.signed("POST", "/v2/cove/status", (account, params) -> {
            Integer status = CloudServer.number(params.get("status"));
            if (status == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (DoorbellArea.class) {
                String pincode = params.getOrDefault("pincode", "");
                if (pincode.isEmpty()) {
                    formerStatuses.put(account.userId, statuses.getOrDefault(account.userId, 1));
                    armed.remove(account.userId);
                } else if (status == 1 && !pincode.equals(pincodes.get(account.userId))) {
                    return CloudServer.envelope(PINCODE_WRONG, null);
                }
                statuses.put(account.userId, status);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("GET", "/v2/cove/info", (account, params) -> {
            synchronized (DoorbellArea.class) {
                JSONObject service = coveServices.getOrDefault(account.userId, new JSONObject().put("orderCode", ""));
                return CloudServer.envelope(CloudServer.OK, new JSONObject(service.toString())
                        .put("active", coveServices.containsKey(account.userId))
                        .put("status", statuses.getOrDefault(account.userId, 1))
                        .put("silentArm", Integer.valueOf(1).equals(silentArms.get(account.userId))));
            }
        });
        server.signed("GET", "/v2/cove/capacity", (account, params) ->
                CloudServer.envelope(CloudServer.OK, new JSONObject().put("prepareTime", 30)));
        server.signed("GET", "/v2/cove/arming", (account, params) -> {
            synchronized (DoorbellArea.class) {
                return CloudServer.envelope(CloudServer.OK, new JSONObject().put("armed", armed.contains(account.userId)));
            }
        });
        server.signed("POST", "/v2/cove/revert", (account, params) -> {
            synchronized (DoorbellArea.class) {
                Integer former = formerStatuses.remove(account.userId);
                if (former != null) {
                    statuses.put(account.userId, former);
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v2/cove/devices", (account, params) -> {
            java.util.List<String> stays = java.util.Arrays.asList(params.getOrDefault("stays", "").split(","));
            java.util.List<String> aways = java.util.Arrays.asList(params.getOrDefault("aways", "").split(","));
            synchronized (server) {
                for (String uid : account.devices) {
                    JSONObject device = account.deviceDetails.get(uid);
                    if (device == null) {
                        account.deviceDetails.put(uid, device = new JSONObject().put("uid", uid));
                    }
                    device.put("stayEnabled", stays.contains(uid)).put("awayEnabled", aways.contains(uid));
                }
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v2/cove/silent", (account, params) -> {
            Integer silentArm = CloudServer.number(params.get("silentArm"));
            if (silentArm == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (DoorbellArea.class) {
                silentArms.put(account.userId, silentArm);
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.signed("POST", "/v2/device/pincode/check", (account, params) -> {
            synchronized (DoorbellArea.class) {
                boolean right = account.devices.contains(params.get("uid"))
                        && params.getOrDefault("pincode", "").equals(pincodes.get(account.userId));
                return CloudServer.envelope(right ? CloudServer.OK : PINCODE_WRONG, null);
            }
        });
        server.signed("GET", "/v2/doorbell/voices", (account, params) -> {
            synchronized (DoorbellArea.class) {
                return CloudServer.envelope(CloudServer.OK, new JSONArray(voices.getOrDefault(account.userId, new ArrayList<>())));
            }
        });
    }

    public static synchronized void setPincode(String userId, String pincode) {
        pincodes.put(userId, pincode);
    }

    public static synchronized void addVoice(String userId, String voiceId, String voiceName, int duration) throws Exception {
        voices.computeIfAbsent(userId, id -> new ArrayList<>())
                .add(new JSONObject().put("voiceId", voiceId).put("voiceName", voiceName).put("duration", duration));
    }

    /** Gives the account an active Cove service of order orderCode, now in status (2 stay, 3 away). */
    public static synchronized void setCoveService(String userId, String orderCode, int status) throws Exception {
        coveServices.put(userId, new JSONObject().put("orderCode", orderCode));
        statuses.put(userId, status);
    }

    /** Confirms the account's pending by-pass arming. */
    public static synchronized void confirmArming(String userId) {
        armed.add(userId);
        formerStatuses.remove(userId);
    }

    /** The account's silent-arm setting, null until one is set. */
    public static synchronized Integer silentArmOf(String userId) {
        return silentArms.get(userId);
    }

    /** The account's cove status, null until one is set. */
    public static synchronized Integer coveStatusOf(String userId) {
        return statuses.get(userId);
    }
}
