/*
 * Base for config and reply beans: each constructor stores the JSON, runs the subclass parse and
 * sets parsed true, or on any exception sets parsed false and calls resetOnError. Unparseable text
 * leaves json null, so toString gives "". Because parse runs inside this constructor, subclass
 * field initializers run after it and would overwrite parsed values.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonBean {
    public JSONObject json;
    public boolean parsed;

    public JsonBean(String data) {
        try {
            json = new JSONObject(data);
            parse();
            parsed = true;
        }
        catch (Exception e) {
            parsed = false;
            resetOnError();
        }
    }

    public JsonBean(JSONObject data) {
        try {
            json = data;
            parse();
            parsed = true;
        }
        catch (Exception e) {
            parsed = false;
            resetOnError();
        }
    }

    @Override
    public String toString() {
        return json == null ? "" : json.toString();
    }

    protected abstract void parse() throws JSONException;

    protected void resetOnError() {
    }
}
