package com.syvolin.base.prefs;

/**
 * TEMP: the member of part-baby-info's SecurityHttpUtil that the diary screens call.
 */
public class SecurityHttpUtil {
    /**
     * The url with the nonce that the server gave for it, as its "nonce" query parameter.
     */
    public static String wrapUrl(String url, String nonce) {
        return url + (url.contains("?") ? "&" : "?") + "nonce=" + nonce;
    }
}
