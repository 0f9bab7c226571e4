package com.syvolin.base.http.crypto;

import com.syvolin.base.http.HmacUtil;

/**
 * HMAC-SHA1 hashes, used to send a camera's pin code without sending it in clear.
 */
public class HmacSha1 {
    private static final String ALGORITHM = "HmacSHA1";

    /**
     * Hashes the UTF-8 bytes of value with HMAC-SHA1 under the UTF-8 bytes of key (through
     * HmacUtil, as the request signatures are made) and returns the 20-byte result Base64-encoded
     * on one line (28 characters). An empty key is refused with IllegalArgumentException.
     */
    public static String CreateHash(String value, String key) {
        return HmacUtil.hmac(ALGORITHM, value, key);
    }
}
