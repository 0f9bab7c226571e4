package com.syvolin.base.http.sign;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request parameters for the cloud server.
 */
public class HmacSigner {
    private static final String ALGORITHM = "HmacSHA256";

    /**
     * The parameters are sorted by key and joined as "key=value" with '&', for example {b=2, a=1}
     * gives "a=1&b=2". That string is signed with HmacSHA256 under the UTF-8 bytes of secret, and
     * the result is returned Base64-encoded on one line.
     */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] hmac = mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hmac, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // HmacSHA256 is present on every Android version, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
