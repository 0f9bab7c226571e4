/*
 * A base for API clients. All instances share one static HttpClient and can hold an app id and
 * secret. Request methods build a LinkedHashMap of parameters in a fixed insertion order, wrap it
 * in RequestParams, resolve the path through AppUrlConfig, POST it, and then log the request URL.
 * The signing helpers join parameters into a "key=value&key=value" string in the map's iteration
 * order and HMAC it with HmacUtil. signParams keeps insertion order and signSortedParams uses
 * sorted keys.
 */
package com.dorvania.yicamera.network;

import android.os.Build;
import android.text.TextUtils;

import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.HmacUtil;
import com.syvolin.log.AntsLog;

import java.util.LinkedHashMap;
import java.util.TreeMap;

public class BaseApiClient {
    /**
     * Static, so every subclass and instance sends through the same client.
     */
    protected static HttpClient httpClient = new HttpClient();

    /**
     * Set only by the two-argument constructor; left null by the no-argument one.
     */
    protected String appId;
    protected String appSecret;

    public BaseApiClient() {
    }

    public BaseApiClient(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public void login(String type, String code, String userName, String iconUrl, String token,
                      String token_secret, String expiresIn, String timeStamp, String random, String mail,
                      HttpCallback httpCallback) {
        // A LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

        params.put("seq", "1");
        params.put("code", code);
        params.put("name", userName);
        params.put("type", type);
        params.put("img", iconUrl);
        params.put("token", token);
        params.put("reftoken", token_secret);
        params.put("expires", expiresIn);
        params.put("key", timeStamp);
        params.put("value", random);
        // Email is sent only when non-empty; the other values are always put, even when null.
        if (!TextUtils.isEmpty(mail)) {
            params.put("email", mail);
        }
        params.put("dev_name", Build.BRAND);
        params.put("dev_type", Build.MODEL);
        // For example, a RELEASE of "13" is sent as "Android 13".
        params.put("dev_os_version", "Android " + Build.VERSION.RELEASE);

        httpClient.postWithParams(buildApiUrl("/v2/auth/login"), new RequestParams(params), httpCallback);
        // Login parameters carry tokens, so only the bare URL is logged
        logRequestUrl("/v2/auth/login", null);
    }

    /**
     * Returns a new map without null or empty values and keeps the order; the input is not
     * changed. For example, {a:"1", b:"", c:null} gives {a:"1"}.
     */
    protected LinkedHashMap<String, String> filterEmptyValues(LinkedHashMap<String, String> map) {
        LinkedHashMap<String, String> filtered = new LinkedHashMap<>();
        for (String key : map.keySet()) {
            if (!TextUtils.isEmpty(map.get(key))) {
                filtered.put(key, map.get(key));
            }
        }
        return filtered;
    }

    /**
     * Posts to the URL exactly as given, without buildApiUrl.
     */
    public void sendRequest(String url, RequestParams params, HttpCallback callback) {
        httpClient.postWithParams(url, params, callback);
    }

    /**
     * Turns a relative API path into a full URL through AppUrlConfig.
     */
    protected String buildApiUrl(String url) {
        return AppUrlConfig.getUrl(url);
    }

    public void fetchAppConfig(String uid, String version, String isDogfood, String code, String lang, HttpCallback httpCallback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // userid, version and isdogfood are sent only together and only for a non-empty uid;
        // location and language are always sent.
        if (!TextUtils.isEmpty(uid)) {
            map.put("userid", uid);
            map.put("version", version);
            map.put("isdogfood", isDogfood);
        }
        map.put("location", code);
        map.put("language", lang);

        RequestParams params = new RequestParams(map);
        httpClient.postWithParams(buildApiUrl("/v5/app/config"), params, httpCallback);
        logRequestUrl("/v5/app/config", params);
    }

    /**
     * Joins the entries in insertion order with no URL encoding, and a null value becomes the text
     * "null". For example, {a:"1", b:"2"} is signed as "a=1&b=2". A null or empty map signs the
     * empty string.
     */
    public String signParams(LinkedHashMap<String, String> params, String app_secret) {
        String query = "";
        if (params != null) {
            for (String key : params.keySet()) {
                query += "&" + key + "=" + params.get(key);
            }
        }

        // Removes the leading '&' that the loop adds before the first pair.
        query = query.length() > 0 ? query.substring(1) : query;

        return HmacUtil.sign(query, app_secret);
    }

    /**
     * Same as signParams, but the TreeMap orders keys alphabetically, so {b:"2", a:"1"} is also
     * signed as "a=1&b=2" whatever the insertion order.
     */
    public String signSortedParams(TreeMap<String, String> params, String app_secret) {
        String query = "";
        if (params != null) {
            for (String key : params.keySet()) {
                query += "&" + key + "=" + params.get(key);
            }
        }

        query = query.length() > 0 ? query.substring(1) : query;

        return HmacUtil.sign(query, app_secret);
    }

    /**
     * Logs the query through getQuery, while buildEncodedUrl uses getEncodedQuery; a null params
     * logs only the URL.
     */
    protected void logRequestUrl(String path, RequestParams params) {
        AntsLog.d("url", HttpClient.buildUrlWithSignature(true, buildApiUrl(path), params));
    }

    public String buildEncodedUrl(String path, RequestParams params) {
        String encodedUrl = HttpClient.buildUrl(true, buildApiUrl(path), params);
        AntsLog.d("EncodedUrl", encodedUrl);
        return encodedUrl;
    }

    /**
     * fetchAppConfig answering a YiResponseCallback: the reply's JSON reaches onSuccess (with
     * what 0), a failed request onFailure with its HTTP status.
     */
    public void fetchAppConfig(String uid, String version, String isDogfood, String code, String lang, final YiResponseCallback callback) {
        // Reuses the HttpCallback overload, so parameters and endpoint are the same. A reply that
        // reaches onResponse instead of onJsonResponse hits HttpCallback's empty default and never
        // reaches the callback.
        fetchAppConfig(uid, version, isDogfood, code, lang, new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, org.json.JSONObject jsonResult) {
                callback.onSuccess(0, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, com.syvolin.base.http.okhttp.exception.OkHttpException exp) {
                // A null exception is passed on as a null message.
                callback.onFailure(httpCode, exp == null ? null : exp.getMessage());
            }
        });
    }
}
