package com.dorvania.yicamera.network;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;

import com.dorvania.yicamera.config.AppUrlConfig;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * Shared by every recorder() callback; entry order is the order in which callbacks fired.
     */
    private final List<String> results = new ArrayList<>();

    /** Notes "json CODE" for a reply envelope, "failure STATUS" for onFailure. */
    private HttpCallback recorder() {
        // optInt yields 0 for an envelope without a code, and the failure line holds both the HTTP
        // status and the exception's code.
        return new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject json) {
                results.add("json " + json.optInt("code"));
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                results.add("failure " + httpCode + " " + exp.getCode());
            }
        };
    }

    @Test
    public void eachVerbReachesTheServerAndAnotherStatusThanOkReachesOnFailure() throws Exception {
        String url = AppUrlConfig.getUrl("/v2/user/region");
        HttpClient client = new HttpClient();

        client.get(url, recorder());
        // Waiting after each call keeps the later entries in verb order.
        idleUntil(() -> results.size() == 1);
        client.post(url, recorder());
        idleUntil(() -> results.size() == 2);
        client.put(url, recorder());
        idleUntil(() -> results.size() == 3);
        client.delete(url, recorder());
        idleUntil(() -> results.size() == 4);

        List<String> verbs = new ArrayList<>();
        // Filtering by path ignores any other request the server received.
        for (CloudServer.Request request : SERVER.received()) {
            if (request.path.equals("/v2/user/region")) {
                verbs.add(request.method);
            }
        }
        assertEquals(Arrays.asList("GET", "POST", "PUT", "DELETE"), verbs);
        // GET asks an unknown account's region, POST is unsigned; PUT and DELETE are not allowed.
        assertEquals(Arrays.asList("json " + CloudServer.NOT_FOUND, "json " + CloudServer.BAD_SIGNATURE,
                "failure 405 405", "failure 405 405"), results);

        // The server answers the next request to this path with status 500, which onFailure
        // reports as "failure 500 500".
        SERVER.failNext("/v5/app/config", 500);
        client.post(AppUrlConfig.getUrl("/v5/app/config"), recorder());
        idleUntil(() -> results.size() == 5);
        assertEquals("failure 500 500", results.get(4));
    }
}
