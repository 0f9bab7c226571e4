/*
 * Holds a device-type reply: parse copies "method" (an empty string when absent) and "dev_type"
 * (-1 when absent or not numeric) for the two getters.
 */
package com.dorvania.yicamera.bean.response;

import com.dorvania.yicamera.config.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class DevType extends JsonBean
{
	private String method;
	private int devType;
	
	public DevType(String text) {
		super(text);
	}

	public DevType(JSONObject obj) {
		super(obj);
	}

	@Override
	protected void parse() throws JSONException {
		method = json.optString("method");
		devType = json.optInt("dev_type", -1);
	}

	public int getDevType() {
		return devType;
	}

	public String getMethod() {
		return method;
	}
}
