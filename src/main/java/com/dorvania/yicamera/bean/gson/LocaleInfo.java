package com.dorvania.yicamera.bean.gson;

/**
 * One country of assets/locale.json: its ISO code, the server region that serves it, and its
 * name in Chinese and English.
 */
public class LocaleInfo {
    public String code;
    public String server;
    public String chinese;
    public String english;
}
