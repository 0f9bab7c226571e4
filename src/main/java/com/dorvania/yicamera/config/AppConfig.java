/*
 * Splits the app configuration JSON into one bean per section, each built from the sub-object
 * under a fixed key. Malformed text or a null object leaves json as an empty object, so parse
 * still runs and each section gets a null sub-object; sections such as HelpVideo then report
 * parsed false instead of throwing. The raw object stays reachable through getLong and toString.
 */
package com.dorvania.yicamera.config;

import org.json.JSONObject;

public class AppConfig {
    public AndroidUpgrade androidUpgrade;
    public HelpVideo helpVideo;
    public AdAnimation adAnimation;
    public CloudStorage cloudStorage;
    public GestureVideo gestureVideo;
    public DeviceState p2pResolution;
    public UserAgreement userAgreement;
    public H5ProductPages h5ProductPages;
    public CloudIntroVideo cloudIntroVideo;

    private JSONObject json = new JSONObject();

    public AppConfig(String data) {
        try {
            json = new JSONObject(data);
        } catch (Exception e) {

        }
        parse();
    }

    public AppConfig(JSONObject data) {
        if (data != null) {
            json = data;
        }
        parse();
    }

    /**
     * The optInt flags and the PromActivities and GiftPack objects are not stored, so only the
     * assigned fields can be read afterwards.
     */
    private void parse() {
        json.optInt("bindSwitch", 0);
        json.optInt("disableNonMiNewAccount", 0);
        json.optInt("disableNonMiBind", 0);
        json.optInt("weixinFlag", 1);

        // The key "androidUpgrate" is matched exactly as written; correcting its spelling here
        // would stop the section being read.
        androidUpgrade = new AndroidUpgrade(json.optJSONObject("androidUpgrate"));
        helpVideo = new HelpVideo(json.optJSONObject("help_video"));
        adAnimation = new AdAnimation(json.optJSONObject("ad_animation"));
        cloudStorage = new CloudStorage(json.optJSONObject("cloud_storage"));
        gestureVideo = new GestureVideo(json.optJSONObject("gesture_video"));
        p2pResolution = new DeviceState(json.optJSONObject("p2p_resolution"));
        new PromActivities(json.optJSONObject("prom_activities"));
        new GiftPack(json.optJSONObject("giftpack"));
        userAgreement = new UserAgreement(json.optJSONObject("userAgreement"));
        h5ProductPages = new H5ProductPages(json.optJSONObject("h5productpages"));
        cloudIntroVideo = new CloudIntroVideo(json.optJSONObject("cloudstorage_intro_video"));
    }

    public long getLong(String subKey) {
        return json != null ? json.optLong(subKey, 0) : 0;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
