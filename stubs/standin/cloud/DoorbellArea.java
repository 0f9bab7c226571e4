// Stand-in for the vendor's cloud server (see CloudServer): the account's pincode, which unlocks
// its cameras' view (the player's PincodeFragment) and disarms its home-security (cove) service
// (CovePincodeFragment), the cove service's arming status, and the quick responses its doorbells
// can play to a visitor. The account has a four-digit pincode once a test sets one (setPincode)
// and the quick responses a test adds (addVoice).
//
// Paths (CloudApi's signed paths):
//   POST /v2/cove/status            status, pincode → the account's status becomes status; status 1
//        (disarm) needs the account's pincode: another one gets PINCODE_WRONG and changes nothing.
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
    /** The quick responses of each account, by userId. */
    private static final Map<String, List<JSONObject>> voices = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (DoorbellArea.class) {
                pincodes.clear();
                statuses.clear();
                voices.clear();
            }
        });
        server.signed("POST", "/v2/cove/status", (account, params) -> {
            Integer status = CloudServer.number(params.get("status"));
            if (status == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (DoorbellArea.class) {
                if (status == 1 && !params.getOrDefault("pincode", "").equals(pincodes.get(account.userId))) {
                    return CloudServer.envelope(PINCODE_WRONG, null);
                }
                statuses.put(account.userId, status);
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

    /** The account's cove status, null until one is set. */
    public static synchronized Integer coveStatusOf(String userId) {
        return statuses.get(userId);
    }
}
