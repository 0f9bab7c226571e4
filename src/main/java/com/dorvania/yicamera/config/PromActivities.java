package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no values, so parsed only reports whether its section was present.
 */
public class PromActivities extends JsonBean {

    public PromActivities(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        json.keys();
    }
}
