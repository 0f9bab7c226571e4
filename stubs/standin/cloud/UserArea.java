// Stand-in for the vendor's cloud server (see CloudServer), the user's details that the "Me"
// screens read and change: GET /v2/user/info gives the signed-in user (Account.user, which the
// sign-in answers too) with its "userFirstName" and "userLastName", POST /v2/user/info with both
// names replaces them (a request missing either is refused with BAD_PARAMS). Both are signed as
// CloudApi signs. The names are kept in memory by userId until CloudServer.reset(). The account's
// notifications are Account.messages, listed by CloudServer's v2/message/list (addMessage); the
// app marks them read on the phone.
package standin.cloud;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserArea {
    /** {first name, last name} by userId. */
    private static final Map<String, String[]> names = new HashMap<>();

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (names) {
                names.clear();
            }
        });
        server.signed("GET", "/v2/user/info", (account, params) -> CloudServer.envelope(CloudServer.OK, account.user(server)));
        server.signed("POST", "/v2/user/info", (account, params) -> {
            String first = params.get("userFirstName");
            String last = params.get("userLastName");
            if (first == null || last == null) {
                return CloudServer.envelope(CloudServer.BAD_PARAMS, null);
            }
            synchronized (names) {
                names.put(account.userId, new String[]{first, last});
            }
            return CloudServer.envelope(CloudServer.OK, account.user(server));
        });
    }

    /** Gives the user a first and last name, as one set before. */
    public static void setName(String userId, String first, String last) {
        synchronized (names) {
            names.put(userId, new String[]{first, last});
        }
    }

    /** The user's {first name, last name}, empty when never set. */
    public static String[] nameOf(String userId) {
        synchronized (names) {
            return names.getOrDefault(userId, new String[]{"", ""}).clone();
        }
    }
}
