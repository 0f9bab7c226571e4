/*
 * Parses a device reply into a result code: parse reads "check_result" into checkResult, using -1
 * when the key is absent or not numeric, and reads "method" without keeping it.
 */
package com.dorvania.yicamera.bean.response;

import com.dorvania.yicamera.config.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResult  extends JsonBean {
    private int checkResult;

    public CheckResult(String text) {
        super(text);
    }

    public CheckResult(JSONObject obj) {
        super(obj);
    }

    @Override
    protected void parse() throws JSONException {
        json.optString("method");
        checkResult = json.optInt("check_result", -1);
    }

    public int getCheckResult() {
        return checkResult;
    }
}
