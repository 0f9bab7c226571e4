/*
 * Reads four gesture video URLs with getString, keeping English and zh-CN; any missing key throws,
 * leaving parsed false and later fields unset.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureVideo extends JsonBean {
    public String englishUrl;
    public String chineseUrl;

    public GestureVideo(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        json.getString("gesture_video_ko-KR");
        englishUrl = json.getString("gesture_video_en-US");
        json.getString("gesture_video_zh-TW");
        chineseUrl = json.getString("gesture_video_zh-CN");
    }
}
