/*
 * Base for request bodies that sign themselves: the @Expose fields of the concrete subclass and
 * the four shared fields are serialized by a Gson that skips unannotated fields. They are then
 * sorted by name in a TreeMap and signed with the caller's key into hmac.
 */
package com.dorvania.yicamera.facetag;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.syvolin.base.http.sign.HmacSigner;

import java.util.TreeMap;

public abstract class SignedPostBody {
    private static final String TAG = "PostBody";

    static Gson gson;
    static  {
        GsonBuilder builder = new GsonBuilder();
        // Only @Expose fields reach the signed map, so an unannotated subclass field is left out
        // of the signature.
        builder.excludeFieldsWithoutExposeAnnotation();
        gson = builder.create();
    }

    @Expose
    public String seq = "1";
    @Expose
    public String timestamp = "";
    @Expose
    public String hmac = "";
    @Expose
    public String userid = "";

    public void calcHmac(String user_id, String authkey) {
        userid = user_id;
        timestamp = String.valueOf(System.currentTimeMillis());
        // Serializing with getClass() picks up the subclass's exposed fields, not just the four
        // declared here, with the new userid and timestamp already set.
        JsonObject jsobj = gson.toJsonTree(this, getClass()).getAsJsonObject();
        TreeMap<String, String> map = new TreeMap<>();

        // hmac is removed so the signature does not cover its own earlier value.
        jsobj.remove("hmac");
        for (String key : jsobj.keySet())
            map.put(key, jsobj.get(key).getAsString());
        Log.d(TAG, "map is " + map.toString());

        hmac = HmacSigner.sign(map, authkey);
    }

    public void calcHmacWithoutArgs(String user_id, String authkey, String... args) {
        userid = user_id;
        timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject jsobj = gson.toJsonTree(this, getClass()).getAsJsonObject();
        TreeMap<String, String> map = new TreeMap<>();

        jsobj.remove("hmac");
        // Keys named in args stay on the object but are left out of the signed map.
        for (String key : args)
            jsobj.remove(key);

        for (String key : jsobj.keySet())
            map.put(key, jsobj.get(key).getAsString());
        Log.d(TAG, "map is " + map.toString());

        hmac = HmacSigner.sign(map, authkey);
    }
}
