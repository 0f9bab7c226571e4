package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "userAgreement" section: whether the agreement applies, the pages of the user agreement and
 * the privacy policy, and the names the agreement texts show. Without the section nothing is
 * enabled and every text is null.
 */
public class UserAgreement extends JsonBean {
    public boolean enabled;
    public String userAgreementUrl;
    public String privacyPolicyUrl;
    public String agreementUrl;
    public String privacyUrl;
    public String appName;
    public String serviceName;

    public UserAgreement(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        // A missing key gives false or "", so only a missing section leaves parsed false.
        enabled = json.optBoolean("enabled", false);
        userAgreementUrl = json.optString("userAgreementUrl");
        privacyPolicyUrl = json.optString("privacyPolicyUrl");
        agreementUrl = json.optString("agreementUrl");
        privacyUrl = json.optString("privacyUrl");
        appName = json.optString("appName");
        serviceName = json.optString("serviceName");
    }
}
