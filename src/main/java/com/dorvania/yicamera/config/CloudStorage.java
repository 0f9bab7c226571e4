/*
 * Reads the cloud storage images as parallel lists of URLs and indexes, passes "price_link" to
 * AdPathHelper, and decides whether the images must be fetched again.
 */
package com.dorvania.yicamera.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStorage extends JsonBean {
    public List<String> imageUrls;
    public List<Integer> imageIndexes;

    public CloudStorage(String data) {
        super(data);
    }

    public CloudStorage(JSONObject data) {
        super(data);
    }

    /**
     * True when the old data parsed and the new data failed or lists different URLs, or when path
     * does not exist; e.g. the same URLs with the file present give false.
     */
    public static boolean needsDownload(CloudStorage oldData, CloudStorage newData, String path) {
        boolean needsDownload;
        if (oldData.parsed && (!newData.parsed || !newData.isSameImages(oldData))) {
            needsDownload = true;
        } else {
            needsDownload = false;
        }
        if (needsDownload || !new File(path).exists()) {
            needsDownload = true;
        }
        return needsDownload;
    }

    @Override
    protected void parse() throws JSONException {
        // A missing "images" array throws on length(), so parsing stops with empty lists and the
        // price link is not set.
        JSONArray data = json.optJSONArray("images");

        imageIndexes = new ArrayList<Integer>();
        imageUrls = new ArrayList<String>();

        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.optJSONObject(i);
            int index = obj.optInt("index");
            String url = obj.optString("url");
            imageUrls.add(url);
            imageIndexes.add(index);
        }

        AdPathHelper.setPriceLink(json.optString("price_link"));
    }

    /**
     * Compares URLs in order and ignores indexes, so a reordered list counts as different;
     * reaching the size check needs both sides parsed, which guarantees compare.imageUrls is set.
     */
    public boolean isSameImages(CloudStorage compare) {
        if (compare == null || imageUrls == null || !parsed || !compare.parsed || imageUrls.size() != compare.imageUrls.size()) {
            return false;
        }
        for (int i = 0; i < imageUrls.size(); i++) {
            if (!imageUrls.get(i).equals(compare.imageUrls.get(i))) {
                return false;
            }
        }
        return true;
    }
}
