package com.syvolin.babycam.util;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.base.http.HttpSignUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * A signed JSON body of the baby service: the subclass's @Expose fields together with userid, seq
 * and timestamp, signed into hmac as BabyInfo.toBean signs its body (the fields sorted by name,
 * "key=value" joined by '&', HttpSignUtil.hmac under the key given).
 */
public class PostBody {
    @Expose
    public String userid = "";
    @Expose
    public String seq = "1";
    @Expose
    public String timestamp = "";
    @Expose
    public String hmac = "";

    /**
     * Sets userid and the timestamp, then signs every exposed field but hmac with key.
     */
    public void calcHmac(String userId, String key) {
        this.userid = userId;
        this.timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject fields = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(this).getAsJsonObject();
        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            if (!field.getKey().equals("hmac") && !field.getValue().isJsonNull()) {
                params.put(field.getKey(), field.getValue().getAsString());
            }
        }
        this.hmac = HttpSignUtil.hmac(params, key);
    }
}
