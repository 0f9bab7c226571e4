/*
 * Holds the ad animation config, keeping only its "url", and decides whether the animation must be
 * fetched again.
 */
package com.dorvania.yicamera.config;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAnimation extends JsonBean {
    public String url;

    public AdAnimation(String data) {
        super(data);
    }

    public AdAnimation(JSONObject data) {
        super(data);
    }

    /**
     * True when the old config parsed and the new one failed or has a different url, or when
     * nothing exists at path; e.g. equal urls with the file present give false, and so does an
     * unparsed old config with the file present.
     */
    public static boolean needsDownload(AdAnimation oldAd, AdAnimation newAd, String path) {
        boolean needsDownload = false;
        if (oldAd.parsed && (!newAd.parsed || newAd.parsed && !newAd.url.equals(oldAd.url))) {
            needsDownload = true;
        }
        if (needsDownload || !(new File(path).exists())) {
            needsDownload = true;
        } else {
            needsDownload = false;
        }
        return needsDownload;
    }

    @Override
    protected void parse() throws JSONException {
        json.optString("startTime");
        json.optString("endTime");
        url = json.optString("url");
    }
}
