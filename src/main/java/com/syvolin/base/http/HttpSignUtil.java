package com.syvolin.base.http;

import java.util.TreeMap;

import okhttp3.Request;

/**
 * Signing helpers for requests to the app's HTTP services.
 */
public class HttpSignUtil {
    private static final String HEADER_KEY = "key";
    private static final String HEADER_TIMESTAMP = "timestamp";
    private static final String HEADER_SIGN = "sign";

    /**
     * The hmac value of a request: the sorted parameters, joined as "key=value" with '&', signed by
     * HmacUtil with the key, which is the user token and token secret joined by '&'. This is the
     * same signature HmacSigner makes for the other services.
     */
    public static String hmac(TreeMap<String, String> params, String secret) {
        return HmacUtil.generateHmac(params, secret);
    }

    /**
     * The parameters in key order as a query string, "key=value" joined with '&', values as they
     * are (not URL-encoded), for HttpUrl.Builder.query(), which encodes them. This is the text
     * hmac() signs. A value holding '&' would be read back as two parameters.
     */
    public static String toQuery(TreeMap<String, String> params) {
        return HmacUtil.joinSorted(params);
    }

    /**
     * Signs a request with the app's key by setting three headers: "key" (the key), "timestamp"
     * (the current time in milliseconds since the epoch, as a decimal number) and "sign", HmacUtil's
     * signature (HmacSHA256 keyed with secret, Base64 on one line) of the text
     * "key=KEY&timestamp=TIMESTAMP" with the two header values put in. A server checks a request
     * by building that text from the "key" and "timestamp" headers, signing it with the secret it
     * holds for that key and comparing the result to "sign". Headers of those names already set
     * on builder are replaced.
     */
    public static void signHeaders(Request.Builder builder, String key, String secret) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        TreeMap<String, String> signed = new TreeMap<>();
        signed.put(HEADER_KEY, key);
        signed.put(HEADER_TIMESTAMP, timestamp);
        builder.header(HEADER_KEY, key)
                .header(HEADER_TIMESTAMP, timestamp)
                .header(HEADER_SIGN, HmacUtil.generateHmac(signed, secret));
    }
}
