package com.syvolin.base.http.sign;

import com.syvolin.base.http.HmacUtil;

import java.util.Map;

/**
 * Signs request parameters for the cloud server.
 */
public class HmacSigner {

    /**
     * The parameters are sorted by key and joined as "key=value" with '&', for example {b=2, a=1}
     * gives "a=1&b=2". That string is signed by HmacUtil (HmacSHA256 under the UTF-8 bytes of
     * secret), and the result is returned Base64-encoded on one line.
     */
    public static String sign(Map<String, String> params, String secret) {
        return HmacUtil.generateHmac(params, secret);
    }
}
