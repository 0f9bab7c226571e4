// Stand-in for the vendor's cloud server (see CloudServer), what the main screen reads at start:
// - GET /v2/user/agreement (signed) → {state}: the agreement state the user last sent to POST
//   /v2/user/agreement (AccountArea), 0 when none.
package standin.cloud;

import org.json.JSONObject;

final class MainArea {

    static void install(CloudServer server) {
        server.signed("GET", "/v2/user/agreement", (account, params) -> {
            Integer state = AccountArea.agreementOf(account.userId);
            return CloudServer.envelope(CloudServer.OK, new JSONObject().put("state", state == null ? 0 : state));
        });
    }
}
