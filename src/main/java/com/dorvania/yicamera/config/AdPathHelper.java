package com.dorvania.yicamera.config;

/**
 * Keeps the links that the remote config hands out.
 */
public class AdPathHelper {
    private static String priceLink;

    public static void setPriceLink(String link) {
        priceLink = link;
    }
}
