/*
 * Reads the English intro video URL with getString, so a missing key leaves videoUrl null and
 * parsed false rather than an empty string.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudIntroVideo extends JsonBean {
    private String videoUrl;

    public CloudIntroVideo(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        videoUrl = json.getString("cloud_intro_video_en-US");
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
