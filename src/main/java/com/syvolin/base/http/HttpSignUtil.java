package com.syvolin.base.http;

import java.util.TreeMap;

/**
 * Signing helpers for requests to the app's HTTP services.
 */
public class HttpSignUtil {

    /**
     * The hmac value of a request: the sorted parameters, joined as "key=value" with '&', signed by
     * HmacUtil with the key, which is the user token and token secret joined by '&'. This is the
     * same signature HmacSigner makes for the other services.
     */
    public static String hmac(TreeMap<String, String> params, String secret) {
        return HmacUtil.generateHmac(params, secret);
    }
}
