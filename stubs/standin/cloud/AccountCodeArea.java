// Stand-in for the vendor's cloud server (see CloudServer): the image code of the account
// requests and the SMS code sent once it is typed right. The picture (a small PNG) is served to a
// GET of /v2/user/verify_code_image; the code it shows is code() ("4821" after each reset).
// POST /v2/user/sms_code {account, code} answers 20000 when code is the image code (and counts an
// SMS sent to the account, whose code is its sign-up or reset code: AccountArea.codeSentTo), 40120
// when it is not.
package standin.cloud;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class AccountCodeArea {
    static final int WRONG_IMAGE_CODE = 40120;
    private static final byte[] PICTURE = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private static String code = "4821";
    /** SMS codes sent, by account. */
    private static final Map<String, Integer> sent = new HashMap<>();

    private AccountCodeArea() {
    }

    static void install(CloudServer server) {
        Runnable fresh = () -> {
            synchronized (AccountCodeArea.class) {
                code = "4821";
                sent.clear();
            }
            server.serveFile("/v2/user/verify_code_image", "image/png", PICTURE);
        };
        fresh.run();
        server.onReset(fresh);
        server.route("POST", "/v2/user/sms_code", params -> {
            synchronized (AccountCodeArea.class) {
                if (!code.equals(params.get("code"))) {
                    return CloudServer.envelope(WRONG_IMAGE_CODE, null);
                }
                sent.merge(params.get("account"), 1, Integer::sum);
                AccountArea.smsCode(params.get("account"));
                return CloudServer.envelope(CloudServer.OK, null);
            }
        });
    }

    /** The code the picture shows. */
    public static synchronized String code() {
        return code;
    }

    /** How many SMS codes the account was sent. */
    public static synchronized int smsSentTo(String account) {
        return sent.getOrDefault(account, 0);
    }
}
