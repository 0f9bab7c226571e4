// Stand-in for the vendor's cloud server (see CloudServer), the account's own paths:
// - POST /v2/user/change_password (AccountApi.changePassword) with the user's "userid",
//   "account", "oldPassword" and "newPassword" replaces the password when the old one is the
//   account's, and answers 20261 when it is not.
// - POST /v2/user/verify_code with "account" and "type" ("register" or "reset") makes a six-digit
//   code for the account (codeSentTo tells it, as the mail or SMS would): a sign-up code for an
//   account already held answers 20252, a reset code for one not held 20253.
// - POST /v2/user/register with "account", "password" and "code" adds the account, with a numeric
//   user id as the app reads them (it can sign in then); POST /v2/user/reset_password with the
//   same sets its password. A code other than the last one sent to the account answers 20255; it
//   is used up once it succeeds. An SMS code that AccountCodeArea sends to a phone is its code of
//   either kind.
// - POST /v2/user/feedback with "userid", "content" and "contact" takes the feedback (received()
//   shows it); an empty content answers 40002.
// - POST /v2/user/agreement with "userid" and "state" (1 accepts, 0 revokes) keeps the state
//   (agreementOf).
package standin.cloud;

import java.util.HashMap;
import java.util.Map;

public final class AccountArea {
    static final int WRONG_OLD_PASSWORD = 20261;
    static final int ACCOUNT_EXISTS = 20252;
    static final int ACCOUNT_NOT_FOUND = 20253;
    static final int WRONG_CODE = 20255;

    /** The last code sent, by kind + " " + account. */
    private static final Map<String, String> CODES = new HashMap<>();
    /** The agreement state the user last sent, by userId. */
    private static final Map<String, Integer> AGREEMENTS = new HashMap<>();
    private static int nextCode = 123456;
    private static int nextUser = 1;

    /** The code last sent to account for kind ("register" or "reset"), null when none. */
    public static synchronized String codeSentTo(String kind, String account) {
        return CODES.get(kind + " " + account);
    }

    /** The agreement state userId last sent (1 accepted, 0 revoked), null when none. */
    public static synchronized Integer agreementOf(String userId) {
        return AGREEMENTS.get(userId);
    }

    static void install(CloudServer server) {
        server.onReset(() -> {
            synchronized (AccountArea.class) {
                CODES.clear();
                AGREEMENTS.clear();
            }
        });
        server.user("POST", "/v2/user/change_password", (account, params) -> {
            if (!account.password.equals(params.get("oldPassword"))
                    || !account.account.equals(params.get("account"))) {
                return CloudServer.envelope(WRONG_OLD_PASSWORD, null);
            }
            account.password = params.get("newPassword");
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.route("POST", "/v2/user/verify_code", params -> {
            String kind = params.get("type");
            boolean held = server.byAccount(params.get("account")) != null;
            if ("register".equals(kind) && held) {
                return CloudServer.envelope(ACCOUNT_EXISTS, null);
            }
            if ("reset".equals(kind) && !held) {
                return CloudServer.envelope(ACCOUNT_NOT_FOUND, null);
            }
            synchronized (AccountArea.class) {
                CODES.put(kind + " " + params.get("account"), String.valueOf(nextCode++));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.route("POST", "/v2/user/register", params -> {
            String name = params.get("account");
            if (server.byAccount(name) != null) {
                return CloudServer.envelope(ACCOUNT_EXISTS, null);
            }
            if (!useCode("register", name, params.get("code"))) {
                return CloudServer.envelope(WRONG_CODE, null);
            }
            int user = nextUser++;
            server.addAccount(name, params.get("password"), String.valueOf(90000 + user), "token" + user, "secret" + user);
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.route("POST", "/v2/user/reset_password", params -> {
            Account account = server.byAccount(params.get("account"));
            if (account == null) {
                return CloudServer.envelope(ACCOUNT_NOT_FOUND, null);
            }
            if (!useCode("reset", account.account, params.get("code"))) {
                return CloudServer.envelope(WRONG_CODE, null);
            }
            account.password = params.get("password");
            return CloudServer.envelope(CloudServer.OK, null);
        });
        server.user("POST", "/v2/user/feedback", (account, params) -> {
            String content = params.get("content");
            return CloudServer.envelope(content == null || content.trim().isEmpty()
                    ? CloudServer.BAD_PARAMS : CloudServer.OK, null);
        });
        server.user("POST", "/v2/user/agreement", (account, params) -> {
            synchronized (AccountArea.class) {
                AGREEMENTS.put(account.userId, Integer.parseInt(params.get("state")));
            }
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }

    /** An SMS code sent to account (AccountCodeArea): the code of its sign-up or of its reset. */
    static synchronized void smsCode(String account) {
        String code = String.valueOf(nextCode++);
        CODES.put("register " + account, code);
        CODES.put("reset " + account, code);
    }

    private static synchronized boolean useCode(String kind, String account, String code) {
        if (code == null || !code.equals(CODES.get(kind + " " + account))) {
            return false;
        }
        CODES.remove(kind + " " + account);
        return true;
    }
}
