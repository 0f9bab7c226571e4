/*
 * Parses the "ads" array into AdItem objects and looks them up by position. A missing array or a
 * non-object entry throws inside parse; JsonBean then marks the list unparsed and resetOnError
 * swaps in an empty list, so ads is not null after construction.
 */
package com.dorvania.yicamera.config;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdList extends JsonBean{
	public List<AdItem> ads;

	public AdList(String data) {
		super(data);
	}

	public AdList(JSONObject data) {
		super(data);
	}

	@Override
	protected void resetOnError() {
		super.resetOnError();
		ads = new ArrayList<AdItem>();
	}

	@Override
	protected void parse() throws JSONException {
		ads = new ArrayList<AdItem>();
		JSONArray adArray = json.optJSONArray("ads");
		for (int i = 0; i < adArray.length(); i++) {
			JSONObject obj = adArray.optJSONObject(i);
			int position = obj.optInt("position", 0);
			int id = obj.optInt("id", 0);
			int type = obj.optInt("type", 0);
			String adsUrl = obj.optString("adsUrl");
			String imgUrl = obj.optString("imgUrl");
			String start = obj.optString("startDate");
			String end = obj.optString("expireDate");
			ads.add(new AdItem(position, id, type, adsUrl, imgUrl, start, end));
		}
	}

	/**
	 * Keeps only the position and image URL from its arguments.
	 */
	public class AdItem {
		public AdItem(int position, int id, int type, String adsUrl, String imgUrl, String start, String end) {
			this.position = position;
			this.imgUrl = imgUrl;
		}

		private int position;
		private String imgUrl;

		public int getPosition() {
			return position;
		}

		public String getImgUrl() {
			return imgUrl;
		}
	}

	/**
	 * Returns the first item with a matching position, or null when none matches or the list is
	 * empty; a later item at the same position is never returned.
	 */
	public AdItem getAdAtPosition(int position) {
		if (ads == null || ads.size() == 0) {
			return null;
		}
		for (int i = 0; i < ads.size(); i++) {
			if (ads.get(i).getPosition() == position) {
				return ads.get(i);
			}
		}
		return null;
	}
}
