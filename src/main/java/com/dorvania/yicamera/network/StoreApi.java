package com.dorvania.yicamera.network;

import com.dorvania.yicamera.network.http.params.RequestParams;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;

import java.util.LinkedHashMap;

/**
 * The store tab's request: the list of store items shown to a user in a language and country.
 */
public class StoreApi extends BaseApiClient {
    public static final int CMD_STORE_LIST = 1;

    /**
     * userId is the user the list is for.
     */
    public StoreApi(String userId, String token) {
        super(userId, token);
    }

    /**
     * GET /v2/store/list with userid, language and country. The reply is the server's envelope,
     * whose "data" is the array of items (id, name, iconUrl, mallUrl, createdTime). A reply other
     * than HTTP 200 reaches onFailure with its status.
     */
    public void fetchStoreList(int language, String countryCode, final YiResponseCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userid", appId);
        map.put("language", String.valueOf(language));
        map.put("country", countryCode);
        RequestParams params = new RequestParams(map);
        httpClient.getWithParams(buildApiUrl("/v2/store/list"), params, new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject jsonResult) {
                callback.onSuccess(CMD_STORE_LIST, jsonResult);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                callback.onFailure(CMD_STORE_LIST, exp.getMessage());
            }
        });
        logRequestUrl("/v2/store/list", params);
    }
}
