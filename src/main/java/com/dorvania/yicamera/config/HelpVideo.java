/*
 * Holds one help video URL for each of four language tags, read with getString.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpVideo extends JsonBean {
    private String englishUrl;
    private String traditionalChineseUrl;
    private String simplifiedChineseUrl;
    private String koreanUrl;

    public HelpVideo(JSONObject data) {
        super(data);
    }

    /**
     * A missing key throws at that point, so fields set before it keep their values while later
     * ones stay null, and parsed is false.
     */
    @Override
    protected void parse() throws JSONException {
        englishUrl = json.getString("help_video_en-US");
        koreanUrl = json.getString("help_video_ko-KR");
        traditionalChineseUrl = json.getString("help_video_zh-TW");
        simplifiedChineseUrl = json.getString("help_video_zh-CN");
    }

    public String getEnglishUrl() {
        return englishUrl;
    }

    public String getKoreanUrl() {
        return koreanUrl;
    }

    public String getSimplifiedChineseUrl() {
        return simplifiedChineseUrl;
    }

    public String getTraditionalChineseUrl() {
        return traditionalChineseUrl;
    }
}
