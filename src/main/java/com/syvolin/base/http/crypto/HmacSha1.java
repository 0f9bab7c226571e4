package com.syvolin.base.http.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 hashes, used to send a camera's pin code without sending it in clear.
 */
public class HmacSha1 {
    private static final String ALGORITHM = "HmacSHA1";

    /**
     * Hashes the UTF-8 bytes of value with HMAC-SHA1 under the UTF-8 bytes of key and returns the
     * 20-byte result Base64-encoded on one line (28 characters). An empty key is refused with
     * IllegalArgumentException.
     */
    public static String CreateHash(String value, String key) {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] hash = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // HmacSHA1 is present on every Android version, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
