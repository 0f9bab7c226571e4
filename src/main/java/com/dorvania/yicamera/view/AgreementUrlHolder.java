package com.dorvania.yicamera.view;

/**
 * The agreement link the user tapped last ("agreement" or "privacy", or the page's address), kept
 * until the screen that shows the text has opened the page.
 */
public class AgreementUrlHolder {
    private static final AgreementUrlHolder INSTANCE = new AgreementUrlHolder();

    private String url;

    public static AgreementUrlHolder getInstance() {
        return INSTANCE;
    }

    public synchronized String getUrl() {
        return url;
    }

    public synchronized void setUrl(String url) {
        this.url = url;
    }
}
