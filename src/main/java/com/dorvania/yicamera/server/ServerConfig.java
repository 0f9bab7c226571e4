package com.dorvania.yicamera.server;

import com.dorvania.yicamera.config.AppUrlConfig;

/**
 * The cloud server the app talks to, for the modules that are handed its address.
 */
public class ServerConfig {

    /**
     * The base URL of the current server region (AppUrlConfig.getServerUrl).
     */
    public static String getBaseUrl() {
        return AppUrlConfig.getServerUrl();
    }
}
