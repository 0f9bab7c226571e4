// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth), which no registry
// serves: the token of a successful authorization (never given here: the stand-in answers
// cancelled).
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {
    private String accessToken;
    private String expiresIn;
    private String macKey;
    private String macAlgorithm;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }
}
