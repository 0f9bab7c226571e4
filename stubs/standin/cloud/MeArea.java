// Stand-in for the vendor's cloud server (see CloudServer): the account settings of the "Me" tab's
// user settings screen. POST /v2/user/receive_email (signed as CloudApi signs) with receiveEmail
// "1" or "0" keeps whether the account takes the app's e-mails (receivesEmail); any other value is
// refused with BAD_PARAMS. Kept by userId until CloudServer.reset().
package standin.cloud;

import java.util.HashMap;
import java.util.Map;

public class MeArea {
    /** Whether each account takes the app's e-mails, by userId. */
    private static final Map<String, Boolean> receiveEmail = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (receiveEmail) {
                receiveEmail.clear();
            }
        });
        server.signed("POST", "/v2/user/receive_email", (account, params) -> {
            String value = params.get("receiveEmail");
            if (!"1".equals(value) && !"0".equals(value)) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (receiveEmail) {
                receiveEmail.put(account.userId, "1".equals(value));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    /** Whether the account chose to take the app's e-mails; null until it chose. */
    public static Boolean receivesEmail(String userId) {
        synchronized (receiveEmail) {
            return receiveEmail.get(userId);
        }
    }
}
