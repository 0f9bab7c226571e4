package com.dorvania.yicamera.config;

/**
 * Names of the preference keys the app keeps per device: a caller puts the device's uid in front
 * of the key getKey gives.
 */
public class PrefKeyHelper {
    public static String getKey(String name) {
        return "_" + name;
    }
}
