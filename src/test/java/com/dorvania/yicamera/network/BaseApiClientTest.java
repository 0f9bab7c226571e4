package com.dorvania.yicamera.network;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BaseApiClientTest {

    /** The reply envelope handed to onJsonResponse; a failure fails the test. */
    private static JSONObject await(java.util.function.Consumer<HttpCallback> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new HttpCallback() {
            @Override
            public void onJsonResponse(int httpCode, JSONObject json) {
                result.set(json);
            }

            @Override
            public void onFailure(int httpCode, OkHttpException exp) {
                result.set(exp);
            }
        });
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (JSONObject) result.get();
    }

    private static JSONObject login(String account, String password) throws Exception {
        // Every other login argument is an empty string; only the account and password vary.
        return await(callback -> new BaseApiClient().login("", "", account, "", password, "", "", "", "", "", callback));
    }

    @Test
    public void signInReturnsTheUserAndAWrongPasswordTheServersCode() throws Exception {
        // The '+' in the account and the space and '&' in the password only match if they reach
        // the server unaltered.
        SERVER.addAccount("ann+1@example.com", "pass word&1", "10001", "tok-1", "secret-1");

        JSONObject reply = login("ann+1@example.com", "pass word&1");
        assertEquals(20000, reply.getInt("code"));
        JSONObject user = reply.getJSONObject("data");
        assertEquals("10001", user.getString("userId"));
        assertEquals("tok-1", user.getString("token"));
        assertEquals("secret-1", user.getString("tokenSecret"));

        // A shortened password and an unknown account both give WRONG_PASSWORD in the reply's
        // code.
        assertEquals(CloudServer.WRONG_PASSWORD, login("ann+1@example.com", "pass word").getInt("code"));
        assertEquals(CloudServer.WRONG_PASSWORD, login("bob@example.com", "pass word&1").getInt("code"));
    }

    @Test
    public void appConfigIsTheOneTheServerHolds() throws Exception {
        SERVER.setAppConfig(new JSONObject().put("h5_version", "7").put("feedback", true));

        JSONObject reply = await(callback ->
                new BaseApiClient().fetchAppConfig("10001", "1.0.0", "0", "US", "en-US", callback));

        assertEquals(20000, reply.getInt("code"));
        // The data object is compared as a string, so it must hold exactly the stored config's
        // fields and values.
        assertEquals("{\"h5_version\":\"7\",\"feedback\":true}", reply.getJSONObject("data").toString());
    }
}
