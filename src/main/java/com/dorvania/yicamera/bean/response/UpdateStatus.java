/*
 * Reads an update status reply: "update_process" becomes updateProgress (-1 when absent),
 * "version" becomes version, and "method" is read but not kept.
 */
package com.dorvania.yicamera.bean.response;

import com.dorvania.yicamera.config.JsonBean;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateStatus extends JsonBean
{

	private int updateProgress;
	private String version;
	
	public UpdateStatus(String text) {
		super(text);
	}

	public UpdateStatus(JSONObject obj) {
		super(obj);
	}

	@Override
	protected void parse() throws JSONException {
		json.optString("method");
		// The reply key is spelled "update_process", so renaming it to match the field would stop
		// the value being read.
		updateProgress = json.optInt("update_process", -1);
		version = json.optString("version");
	}

	public int getUpdateProgress() {
		return updateProgress;
	}

	public String getVersion() {
		return version;
	}
}
