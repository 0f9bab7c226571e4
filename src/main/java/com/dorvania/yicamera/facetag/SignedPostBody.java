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
        builder.c();
        gson = builder.b();
    }

    @Expose
    public String seq = "1";
    @Expose
    public String timestamp = "";
    @Expose
    public String hmac = "";
    @Expose
    public String userid = "";

    /**
     * Sets userid and timestamp before serializing, so both new values are part of the signed map.
     * The TreeMap hands the fields to the signer sorted by key, whatever order they are declared
     * in.
     */
    public void calcHmac(String user_id, String authkey) {
        userid = user_id;
        timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject jsobj = gson.A(this, getClass()).e();
        TreeMap<String, String> map = new TreeMap<>();

        jsobj.C("hmac");
        for (String key : jsobj.z())
            map.put(key, jsobj.t(key).h());
        Log.d(TAG, "map is " + map.toString());

        hmac = HmacSigner.sign(map, authkey);
    }

    /**
     * Same as calcHmac, except every field name passed in args is handled the same way as "hmac"
     * before the map is built.
     */
    public void calcHmacWithoutArgs(String user_id, String authkey, String... args) {
        userid = user_id;
        timestamp = String.valueOf(System.currentTimeMillis());
        JsonObject jsobj = gson.A(this, getClass()).e();
        TreeMap<String, String> map = new TreeMap<>();

        jsobj.C("hmac");
        for (String key : args)
            jsobj.C(key);

        for (String key : jsobj.z())
            map.put(key, jsobj.t(key).h());
        Log.d(TAG, "map is " + map.toString());

        hmac = HmacSigner.sign(map, authkey);
    }
}
