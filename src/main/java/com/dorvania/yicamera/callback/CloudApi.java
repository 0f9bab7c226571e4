package com.dorvania.yicamera.callback;

import android.os.Handler;
import android.os.Looper;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.http.sign.HmacSigner;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import org.json.JSONObject;

/**
 * Requests to the app's cloud server at AppUrlConfig.getServerUrl(), the base URL of the current
 * server region.
 * <ul>
 * <li>The JSON requests reply with the server's envelope ({"code": 20000 on success, "message",
 * "data"}), handed over whole as a JSONObject; the caller reads the code. Those returning a Call
 * start with enqueue and call back on the main thread; those returning an Observable make their
 * request on an io thread when subscribed and emit the reply there. An HTTP status other than 2xx
 * fails with an OkHttpException carrying that status; a body that is not a JSON object fails with
 * an IOException, which a SafeResponseCallback receives as an OkHttpException with code 0.</li>
 * <li>The raw requests (executeRawRequest, downloadFile, uploadFile) take a full URL and emit the
 * OkHttp Response whatever its status, on an io thread; the caller reads and closes its body. A
 * request that gets no reply fails with an OkHttpException with code 0.</li>
 * </ul>
 * Signed requests carry the current user's "userid", "seq" ("1") and "timestamp" (milliseconds)
 * and, last, "hmac": HmacSigner's signature of all the other parameters sorted by key, joined as
 * "key=value" with '&', under the user's token and token secret joined by '&'.
 */
public class CloudApi {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    public static final String METHOD_DELETE = "DELETE";

    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    /**
     * Paths are relative to the base URL; a path given with @Url that starts with "/" is taken
     * from the server's root. Queries send their parameters as the query string, changes as a
     * form body.
     */
    interface Service {
        @GET("v2/message/list")
        Call<JSONObject> getMessages(@QueryMap Map<String, String> params);

        @GET("v2/app/version")
        Observable<JSONObject> getAppVersion(@QueryMap Map<String, String> params);

        @GET("v2/user/region")
        Call<JSONObject> queryUserRegion(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("v2/user/region")
        Call<JSONObject> setUserRegion(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("v2/push/bind")
        Observable<JSONObject> bindPush(@FieldMap Map<String, String> params);

        @FormUrlEncoded
        @POST("v2/push/arrival")
        Observable<JSONObject> reportPushTime(@FieldMap Map<String, String> params);

        @GET("v2/device/list")
        Observable<JSONObject> getDeviceList(@QueryMap Map<String, String> params);

        @GET("v2/scene/status")
        Observable<JSONObject> getSceneStatus(@QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST("v2/scene/devices")
        Observable<JSONObject> updateSceneDevices(@FieldMap Map<String, String> params);

        @GET
        Call<JSONObject> get(@Url String path, @QueryMap Map<String, String> params);

        @FormUrlEncoded
        @POST
        Call<JSONObject> post(@Url String path, @FieldMap Map<String, String> params);

        @FormUrlEncoded
        @PUT
        Call<JSONObject> put(@Url String path, @FieldMap Map<String, String> params);

        @DELETE
        Call<JSONObject> delete(@Url String path, @QueryMap Map<String, String> params);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Service service;
    private static String serviceUrl;

    /**
     * The service is built again only when the server URL has changed since the last request, so
     * a region change or a URL set in CustomUrlActivity takes effect with the next request.
     */
    private static synchronized Service service() {
        String url = AppUrlConfig.getServerUrl();
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(url)
                    .callbackExecutor(mainHandler::post)
                    .addConverterFactory(new JsonConverterFactory())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(Service.class);
            serviceUrl = url;
        }
        return service;
    }

    /**
     * Device state messages of the current user between beginTime and endTime, one page of
     * pageSize items. Signed.
     */
    public static Call<JSONObject> getMessages(long beginTime, long endTime, int page, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("begin_time", String.valueOf(beginTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        return service().getMessages(signed(params));
    }

    /**
     * The version the server offers for the app appId (its package name) running at version
     * appCode, with the upgrade information; its data holds "versionCode", "name" and "content".
     * It needs no signed-in user, so the request is not signed. appPlatform "1" is Android.
     */
    public static Observable<JSONObject> getAppVersion(String appId, String appCode) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appCode", appCode);
        params.put("appPlatform", "1");
        return statusErrors(service().getAppVersion(params));
    }

    /**
     * The server region the cloud keeps for account in country; its data holds "country" and
     * "region" ("CHN", "USA", "EU" or "TW"). It is asked before signing in, so it is not signed.
     */
    public static Call<JSONObject> queryUserRegion(String account, String country) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("country", country);
        return service().queryUserRegion(params);
    }

    /**
     * Keeps region as the server region of account in country, so a later queryUserRegion of
     * that account and country gives it. uid is the signed-in user's uid. Signed.
     */
    public static Call<JSONObject> setUserRegion(String account, String country, String region, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("country", country);
        params.put("region", region);
        params.put("uid", uid);
        return service().setUserRegion(signed(params));
    }

    /**
     * Registers this phone's push token with the cloud. pushType names the push service ("2" for
     * FCM), deviceId identifies the phone, appVersion is the app's version name and platform "1"
     * is Android. Signed.
     */
    public static Observable<JSONObject> bindPush(String pushType, String pushToken, String deviceId,
                                                  String appVersion, String platform) {
        Map<String, String> params = new HashMap<>();
        params.put("push_type", pushType);
        params.put("push_token", pushToken);
        params.put("device_id", deviceId);
        params.put("app_version", appVersion);
        params.put("platform", platform);
        return statusErrors(service().bindPush(signed(params)));
    }

    /**
     * Tells the cloud that the push pushId arrived, with the push's "times", "deviceId" and
     * "pushBusiness" values as the push carried them. Signed.
     */
    public static Observable<JSONObject> reportPushTimeCallback(String pushId, String times, String deviceId,
                                                                String pushBusiness) {
        Map<String, String> params = new HashMap<>();
        params.put("pushId", pushId);
        params.put("times", times);
        params.put("deviceId", deviceId);
        params.put("pushBusiness", pushBusiness);
        return statusErrors(service().reportPushTime(signed(params)));
    }

    /**
     * The current user's devices; its data is an array of the devices, each with the fields of
     * DeviceInfo (uid, nickName, configName, password, parentUid, subDeviceIds, online, ...).
     * Signed.
     */
    public static Observable<JSONObject> getDeviceList() {
        return statusErrors(service().getDeviceList(signed(new HashMap<>())));
    }

    /**
     * The current user's scene; its data holds "scene_id". Signed.
     */
    public static Observable<JSONObject> getSceneStatus() {
        return statusErrors(service().getSceneStatus(signed(new HashMap<>())));
    }

    /**
     * Sets the devices of the current user's scene to uids, a comma-separated uid list ("" for
     * none). Signed.
     */
    public static Observable<JSONObject> updateSceneDevices(String uids) {
        Map<String, String> params = new HashMap<>();
        params.put("uids", uids);
        return statusErrors(service().updateSceneDevices(signed(params)));
    }

    /**
     * A signed request for the H5 pages: path on the server (from its root when it starts with
     * "/"), method GET, POST, PUT or DELETE in any case (anything else is sent as GET), params the
     * page's parameters, which may be null.
     */
    public static Call<JSONObject> requestSigned(String path, String method, Map<String, String> params) {
        Map<String, String> signedParams = new HashMap<>();
        if (params != null) {
            signedParams.putAll(params);
        }
        signed(signedParams);
        if (METHOD_POST.equalsIgnoreCase(method)) {
            return service().post(path, signedParams);
        } else if (METHOD_PUT.equalsIgnoreCase(method)) {
            return service().put(path, signedParams);
        } else if (METHOD_DELETE.equalsIgnoreCase(method)) {
            return service().delete(path, signedParams);
        }
        return service().get(path, signedParams);
    }

    /**
     * A request to the full URL url with method, one of the METHOD_* constants. The parameters go
     * as the query string for GET and DELETE and as a form body
     * (application/x-www-form-urlencoded) for POST and PUT, encoded by
     * RequestParams.getEncodedQuery; params may be null. Not signed: a caller that signs puts the
     * signature into params itself.
     */
    public static Observable<Response> executeRawRequest(String url, String method, RequestParams params) {
        return raw(() -> {
            String query = params == null ? "" : params.getEncodedQuery();
            Request.Builder request = new Request.Builder();
            if (METHOD_POST.equals(method) || METHOD_PUT.equals(method)) {
                request.url(url).method(method, RequestBody.create(FORM, query));
            } else {
                String fullUrl = url;
                if (!query.isEmpty()) {
                    fullUrl += (url.contains("?") ? "&" : "?") + query;
                }
                request.url(fullUrl).method(method, null);
            }
            return request.build();
        });
    }

    /**
     * A GET of the full URL url, for files and images.
     */
    public static Observable<Response> downloadFile(String url) {
        return raw(() -> new Request.Builder().url(url).get().build());
    }

    /**
     * A PUT of data to the full URL url, as application/octet-stream.
     */
    public static Observable<Response> uploadFile(String url, byte[] data) {
        return raw(() -> new Request.Builder().url(url).put(RequestBody.create(OCTET_STREAM, data)).build());
    }

    /**
     * Adds userid, seq and timestamp of the current user, then the hmac of all the parameters,
     * signed with the user's token and token secret joined by "&". The hmac is added last, so it
     * is not part of its own input.
     */
    private static Map<String, String> signed(Map<String, String> params) {
        UserInfo user = UserManager.getInstance().getUser();
        params.put("userid", user.getUserId());
        params.put("seq", "1");
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("hmac", HmacSigner.sign(params, user.getToken() + "&" + user.getTokenSecret()));
        return params;
    }

    /**
     * Turns Retrofit's HttpException (a status other than 2xx) into an OkHttpException with that
     * status and its message.
     */
    private static Observable<JSONObject> statusErrors(Observable<JSONObject> request) {
        return request.onErrorResumeNext((Throwable e) -> Observable.error(e instanceof HttpException
                ? new OkHttpException(((HttpException) e).code(), ((HttpException) e).message())
                : e));
    }

    /**
     * Builds the request when subscribed (a URL that is not http or https fails there) and
     * executes it on an io thread. A request that fails for want of a reply fails with an
     * OkHttpException with code 0 and the failure's message.
     */
    private static Observable<Response> raw(Callable<Request> request) {
        return Observable.fromCallable(() -> client.newCall(request.call()).execute())
                .onErrorResumeNext((Throwable e) -> Observable.error(e instanceof OkHttpException
                        ? e : new OkHttpException(0, e.getMessage())))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Reads a reply body as a JSONObject; an empty body or one that is not a JSON object fails
     * with JSONException.
     */
    private static final class JsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return (Converter<ResponseBody, JSONObject>) body -> {
                try {
                    return new JSONObject(body.string());
                } catch (org.json.JSONException e) {
                    throw new IOException("reply is not a JSON object", e);
                } finally {
                    body.close();
                }
            };
        }
    }

    /**
     * The current user's devices that can take the scene now; its data holds "uids", comma
     * separated. Signed. A reply whose code is not 20000 fails with an OkHttpException carrying it.
     */
    public static Observable<JSONObject> getAlarmDevices() {
        return Observable.fromCallable(() -> {
            retrofit2.Response<JSONObject> response = requestSigned("v2/scene/alarm_devices", METHOD_GET, null).execute();
            if (!response.isSuccessful()) {
                throw new OkHttpException(response.code(), response.message());
            }
            JSONObject reply = response.body();
            if (reply == null) {
                throw new OkHttpException(0, "no reply");
            }
            int code = reply.optInt("code", 20000);
            if (code != 20000) {
                throw new OkHttpException(code, reply.optString("message"));
            }
            return reply;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }
}
