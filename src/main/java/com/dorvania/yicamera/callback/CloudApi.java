package com.dorvania.yicamera.callback;

import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.UserInfo;
import com.dorvania.yicamera.config.AppUrlConfig;
import com.syvolin.base.http.BaseHttp;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.base.http.sign.HmacSigner;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import org.json.JSONObject;

/**
 * Requests to the app's cloud server at AppUrlConfig.baseUrl. Each method returns an Observable
 * that makes its request on an io thread when subscribed and emits the reply there, as a
 * JSONObject. An HTTP status other than 2xx fails with an OkHttpException carrying that status;
 * a body that is not a JSON object fails with a JSONException.
 */
public class CloudApi {

    /**
     * Paths are relative to the base URL.
     */
    interface Service {
        @GET("v2/message/list")
        Observable<Response<ResponseBody>> getMessages(@QueryMap Map<String, String> params);

        @GET("v2/app/upgrade")
        Observable<Response<ResponseBody>> getAppUpgradeInfo(@QueryMap Map<String, String> params);
    }

    private static Service service;
    private static String serviceUrl;

    /**
     * The service is built again only when AppUrlConfig.baseUrl has changed since the last
     * request, so a URL set in CustomUrlActivity takes effect with the next request.
     */
    private static synchronized Service service() {
        String url = AppUrlConfig.baseUrl;
        if (service == null || !url.equals(serviceUrl)) {
            ServerInfo serverInfo = new ServerInfo();
            serverInfo.setServer(new ServerInfo.Server(url));
            service = new BaseHttp(serverInfo).getRetrofit().create(Service.class);
            serviceUrl = url;
        }
        return service;
    }

    /**
     * Device state messages of the current user between beginTime and endTime, one page of
     * pageSize items.
     */
    public static Observable<JSONObject> getMessages(long beginTime, long endTime, int page, int pageSize) {
        Map<String, String> params = new HashMap<>();
        params.put("begin_time", String.valueOf(beginTime));
        params.put("end_time", String.valueOf(endTime));
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        return toJson(service().getMessages(signed(params)));
    }

    /**
     * Upgrade information for the app appId at version appCode. It needs no signed-in user, so
     * the request is not signed. appPlatform "1" is Android.
     */
    public static Observable<JSONObject> getAppUpgradeInfo(String appId, String appCode) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("appCode", appCode);
        params.put("appPlatform", "1");
        return toJson(service().getAppUpgradeInfo(params));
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

    private static Observable<JSONObject> toJson(Observable<Response<ResponseBody>> request) {
        return request.map(response -> {
            if (!response.isSuccessful()) {
                throw new OkHttpException(response.code(), response.message());
            }
            // A reply without a body (204) reads as "" and fails like any body that is not JSON.
            ResponseBody body = response.body();
            return new JSONObject(body != null ? body.string() : "");
        });
    }
}
