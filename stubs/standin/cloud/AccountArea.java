// Stand-in for the vendor's cloud server (see CloudServer), the part that keeps an account's
// password: POST /v2/user/change_password (AccountApi.changePassword) with the user's "userid",
// "account", "oldPassword" and "newPassword" replaces the password when the old one is the
// account's, and answers 20261 when it is not.
package standin.cloud;

final class AccountArea {
    static final int WRONG_OLD_PASSWORD = 20261;

    static void install(CloudServer server) {
        server.user("POST", "/v2/user/change_password", (account, params) -> {
            if (!account.password.equals(params.get("oldPassword"))
                    || !account.account.equals(params.get("account"))) {
                return CloudServer.envelope(WRONG_OLD_PASSWORD, null);
            }
            account.password = params.get("newPassword");
            return CloudServer.envelope(CloudServer.OK, null);
        });
    }
}
