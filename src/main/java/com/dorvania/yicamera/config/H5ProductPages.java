package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no values, so parsed only reports whether its section was present.
 */
public class H5ProductPages extends JsonBean {

    public H5ProductPages(JSONObject data) {
        super(data);
    }

    @Override
    protected void parse() throws JSONException {
        json.keys();
    }
}
