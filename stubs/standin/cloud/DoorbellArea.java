// Stand-in for the vendor's cloud server (see CloudServer): the account's home-security (cove)
// service as the pincode pad (CovePincodeFragment) and the countdown screen change it. The account
// has a four-digit pincode (setCovePincode; none until a test sets one) and an arming status.
//
// Paths (CloudApi's signed paths):
//   POST /v2/cove/status   status, pincode → the account's status becomes status; status 1
//        (disarm) needs the account's pincode: another one gets PINCODE_WRONG and changes nothing.
package standin.cloud;

import java.util.HashMap;
import java.util.Map;

public class DoorbellArea {
    /** The pincode given is not the account's. */
    public static final int PINCODE_WRONG = 50046;

    /** The cove pincode of each account, by userId. */
    private static final Map<String, String> pincodes = new HashMap<>();
    /** The cove status of each account, by userId. */
    private static final Map<String, Integer> statuses = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (DoorbellArea.class) {
                pincodes.clear();
                statuses.clear();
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
    }

    public static synchronized void setCovePincode(String userId, String pincode) {
        pincodes.put(userId, pincode);
    }

    /** The account's cove status, null until one is set. */
    public static synchronized Integer coveStatusOf(String userId) {
        return statuses.get(userId);
    }
}
