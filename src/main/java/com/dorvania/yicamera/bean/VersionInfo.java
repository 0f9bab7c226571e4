package com.dorvania.yicamera.bean;

/**
 * The app version the server offers, as VersionInfoParser reads it from the version reply's data.
 * content is the text describing that version, empty until a reply fills it.
 */
public class VersionInfo {
    private String content = "";

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
