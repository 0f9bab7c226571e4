/*
 * Builds a translation map holding only the "ja-JP" entry, an empty string when absent; a failed
 * parse still leaves an empty map, so translations is not null after construction.
 */
package com.dorvania.yicamera.config;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedStrings extends JsonBean{
	public Map<String, String> translations;

	public LocalizedStrings(String data) {
		super(data);
	}

	public LocalizedStrings(JSONObject data) {
		super(data);
	}

	@Override
	protected void resetOnError() {
		super.resetOnError();
		translations = new HashMap<String, String>();
	}

	@Override
	protected void parse() throws JSONException {
		translations = new HashMap<String, String>();
		translations.put("ja-JP", json.optString("ja-JP"));
	}
}
