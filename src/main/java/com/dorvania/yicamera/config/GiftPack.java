/*
 * Reads three gift pack strings without storing them, so its only visible result is the parsed
 * flag from JsonBean.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftPack extends JsonBean {

    public GiftPack(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        json.optString("giftpackTitle");
        json.optString("giftpackSubTitle");
        json.optString("giftpackFlag");
    }
}
