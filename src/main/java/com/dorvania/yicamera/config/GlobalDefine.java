package com.dorvania.yicamera.config;

/**
 * Build-wide switches of the app. This build is the overseas one: the camera's time zone is set
 * from the settings page.
 */
public class GlobalDefine {
    public static final boolean IS_OVERSEA_SDK = true;
}
