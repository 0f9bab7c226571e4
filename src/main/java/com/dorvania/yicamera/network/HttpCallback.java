/*
 * The receiver for HttpClient requests. Replies parsed as JSON arrive at onJsonResponse, and raw
 * replies such as images arrive at onResponse; both do nothing unless overridden. Only onFailure
 * must be implemented.
 */
package com.dorvania.yicamera.network;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class HttpCallback {
    /**
     * 协议接口请求响应时用到
     */
    public void onJsonResponse(int httpCode, JSONObject jsonResult) {
    }

    /**
     * 图片请求时候，实现
     */
    public void onResponse(int httpCode, Response response) {
    }

    /**
     * 请求失败
     */
    abstract public void onFailure(int httpCode, OkHttpException exp);
}
