/*
 * Wraps CloudApi observables in callback methods. Each get, post, put and delete call goes through
 * request. request treats any status other than 200 as a failure, passes image replies on raw,
 * parses any other body as a JSON object, and calls the HttpCallback on the main thread. The
 * download and upload methods skip this path and report through SafeResponseCallback with code 200
 * in both outcomes. The two static helpers add a query string to a URL, one encoded and one not.
 */
package com.dorvania.yicamera.network;

import android.text.TextUtils;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.callback.SafeResponseCallback;
import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;

import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {

    public static String buildUrl(boolean isGet, String url, RequestParams params) {
        if (url == null) {
            return null;
        }
        if (isGet) {
            try {
                // Decoding first keeps escapes from being doubled: "%20" becomes a space and then
                // "%20" again. URLDecoder also turns '+' into a space.
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                URL u = new URL(decodedUrl);
                url = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
                        u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
            } catch (Exception e) {
            }
        }
        if (params != null) {
            String paramString = params.getEncodedQuery().trim();
            if (!paramString.equals("")) {
                if (!paramString.equals("?")) {
                    url += url.contains("?") ? "&" : "?";
                    url += paramString;
                }
            }
        }
        return url;
    }

    /**
     * Same steps as buildUrl, but it adds the unencoded getQuery; BaseApiClient uses it only for
     * logging.
     */
    public static String buildUrlWithSignature(boolean isGet, String url, RequestParams params) {
        if (url == null) {
            return null;
        }
        if (isGet) {
            try {
                String decodedUrl = URLDecoder.decode(url, "UTF-8");
                URL u = new URL(decodedUrl);
                url = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(),
                        u.getPort(), u.getPath(), u.getQuery(), u.getRef()).toASCIIString();
            } catch (Exception e) {
            }
        }
        if (params != null) {
            String paramString = params.getQuery().trim();
            if (!paramString.equals("")) {
                if (!paramString.equals("?")) {
                    url += url.contains("?") ? "&" : "?";
                    url += paramString;
                }
            }
        }
        return url;
    }

    public void get(String url, HttpCallback callback) {
        getWithParams(url, null, callback);
    }

    public void getWithParams(String apiPath, RequestParams params, HttpCallback callback) {
        request(apiPath, CloudApi.METHOD_GET, params, callback);
    }

    /**
     * Subscribes and observes on the io scheduler, so the callback runs off the main thread. Both
     * outcomes pass 200, so on failure only exp describes the error.
     */
    public void getOnIoThread(String url, HttpCallback callback) {
        CloudApi.downloadFile(url).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SafeResponseCallback<Response>() {
                    @Override
                    public void onSafeResponse(Response response) {
                        if (callback != null)
                            callback.onResponse(200, response);
                    }

                    @Override
                    public void onSafeFailure(OkHttpException exp) {
                        if (callback != null)
                            callback.onFailure(200, exp);
                    }
                });
    }

    public void post(String url, HttpCallback callback) {
        postWithParams(url, null, callback);
    }

    public void postWithParams(String apiPath, RequestParams params, HttpCallback callback) {
        request(apiPath, CloudApi.METHOD_POST, params, callback);
    }

    public void put(String url, HttpCallback callback) {
        putWithParams(url, null, callback);
    }

    public void putWithParams(String apiPath, RequestParams params, HttpCallback callback) {
        request(apiPath, CloudApi.METHOD_PUT, params, callback);
    }

    public void delete(String url, HttpCallback callback) {
        deleteWithParams(url, null, callback);
    }

    public void deleteWithParams(String apiPath, RequestParams params, HttpCallback callback) {
        request(apiPath, CloudApi.METHOD_DELETE, params, callback);
    }

    /**
     * No scheduler is set, so the callback runs on whatever thread downloadFile emits on.
     */
    public void getDirect(String url, HttpCallback callback) {
        CloudApi.downloadFile(url)
                .subscribe(new SafeResponseCallback<Response>() {
                    @Override
                    public void onSafeResponse(Response response) {
                        if (callback != null)
                            callback.onResponse(200, response);
                    }

                    @Override
                    public void onSafeFailure(OkHttpException exp) {
                        if (callback != null)
                            callback.onFailure(200, exp);
                    }
                });
    }

    /**
     * The mapping step runs on io. A status other than 200 fails with that status, for example 404
     * gives onFailure(404, …). An empty body or a body that is not a JSON object fails with code
     * 0. Success is reported with 20000 rather than the HTTP status.
     */
    public void request(String apiPath, String method, RequestParams params, HttpCallback callback) {
        CloudApi.executeRawRequest(apiPath, method, params)
                .observeOn(Schedulers.io())
                .map(response -> {
                    if (response == null) {
                        throw new OkHttpException(0, "response == null");
                    }
                    int code = response.code();
                    if (code != HttpURLConnection.HTTP_OK) {
                        StatisticHelper.reportHttpError(apiPath, method, "Code:" + code + "," + response.message() + "");
                        // Closed here because the body will not be read on this path.
                        response.close();
                        throw new OkHttpException(code, "Server error" + response.message());
                    }
                    if (response.body().contentType() != null
                            && response.body().contentType().type().equalsIgnoreCase("image")) {
                        // Returned with the body still open, so the onResponse receiver must read
                        // and close it.
                        return response;
                    }
                    // Reading the body as a string consumes it, so the response needs no separate
                    // close.
                    String json = response.body().string();
                    if (TextUtils.isEmpty(json)) {
                        throw new OkHttpException(0, "Json null");
                    }
                    // A body that is valid JSON but not an object, such as an array, throws here
                    // and reaches onFailure with code 0.
                    return new JSONObject(json);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultObserver<Object>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any error other than OkHttpException is wrapped in one before it
                        // reaches onFailure.
                        if (callback != null) {
                            OkHttpException okhttpException = e instanceof OkHttpException
                                    ? (OkHttpException) e
                                    : new OkHttpException(0, String.valueOf(e));
                            callback.onFailure(okhttpException.getCode(),
                                    okhttpException);
                        }
                    }

                    @Override
                    public void onNext(Object result) {
                        if (callback != null) {
                            if (result instanceof JSONObject) {
                                callback.onJsonResponse(20000, (JSONObject) result);
                            } else {
                                callback.onResponse(20000, (Response) result);
                            }
                        }
                    }
                });
    }

    /**
     * No scheduler is set, and both outcomes report 200, as in getDirect.
     */
    public void upload(String apiPath, byte[] data, HttpCallback callback) {
        CloudApi.uploadFile(apiPath, data)
                .subscribe(new SafeResponseCallback<Response>() {
                    @Override
                    public void onSafeResponse(Response response) {
                        if (callback != null)
                            callback.onResponse(200, response);
                    }

                    @Override
                    public void onSafeFailure(OkHttpException exp) {
                        if (callback != null)
                            callback.onFailure(200, exp);
                    }
                });
    }

}
