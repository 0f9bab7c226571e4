/*
 * Wraps a reply whose only field read is "method"; a missing key gives an empty string, and a
 * failed parse leaves method null with parsed false.
 */
package com.dorvania.yicamera.bean.response;

import com.dorvania.yicamera.config.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

//reponse: {method:"xxx"}
public class MethodResponse extends JsonBean
{
	private String method;

	public MethodResponse(String text) {
		super(text);
	}

	public MethodResponse(JSONObject obj) {
		super(obj);
	}

	@Override
	protected void parse() throws JSONException {
		method = json.optString("method");
	}

	public String getMethod() {
		return method;
	}
}
