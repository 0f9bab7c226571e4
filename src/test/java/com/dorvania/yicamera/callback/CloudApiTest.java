/*
 * Calls the CloudApi region requests against SERVER and checks the code the server puts in each
 * JSON reply. await enqueues a call and waits with idleUntil until either callback stores its
 * outcome. It then rethrows a failure or returns the reply, so a refusal such as a bad signature
 * arrives as a reply whose code field carries it. Requests are signed with the secret from signIn,
 * so each test signs in before calling.
 */
package com.dorvania.yicamera.callback;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;

import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    // '+' and '&' must reach the server, and be signed, as they are.
    private static final String ACCOUNT = "ann+1&co@example.com";

    @Before
    public void account() {
        SERVER.addAccount(ACCOUNT, "pw", "10001", "tok-1", "secret-1");
    }

    /** The reply envelope of call; a failure fails the test. */
    private static JSONObject await(Call<JSONObject> call) throws Exception {
        // Holding Object lets one slot take either the reply or the exception; non-null marks the
        // call as done.
        AtomicReference<Object> result = new AtomicReference<>();
        call.enqueue(new SafeResponseCallback<JSONObject>() {
            @Override
            public void onSafeResponse(JSONObject response) {
                result.set(response);
            }

            @Override
            public void onSafeFailure(OkHttpException e) {
                result.set(e);
            }
        });
        idleUntil(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (JSONObject) result.get();
    }

    @Test
    public void aRegionSetIsTheOneQueriedAfterwards() throws Exception {
        signIn(ACCOUNT, "pw");
        // Before any region is set, a query answers NOT_FOUND.
        assertEquals(CloudServer.NOT_FOUND, await(CloudApi.queryUserRegion(ACCOUNT, "US")).getInt("code"));

        // setUserRegion takes account, country, region and user id; the later queries are by
        // country, so DE stays unset.
        assertEquals(20000, await(CloudApi.setUserRegion(ACCOUNT, "US", "TW", "10001")).getInt("code"));

        JSONObject reply = await(CloudApi.queryUserRegion(ACCOUNT, "US"));
        assertEquals(20000, reply.getInt("code"));
        assertEquals("US", reply.getJSONObject("data").getString("country"));
        assertEquals("TW", reply.getJSONObject("data").getString("region"));
        assertEquals(CloudServer.NOT_FOUND, await(CloudApi.queryUserRegion(ACCOUNT, "DE")).getInt("code"));
    }

    @Test
    public void aRequestSignedWithTheWrongKeyIsRefused() throws Exception {
        signIn(ACCOUNT, "pw");
        // Changing the secret only on the server leaves the app signing with secret-1, so the next
        // signed request does not match.
        SERVER.renewTokenSecret("10001", "new-secret");

        JSONObject reply = await(CloudApi.setUserRegion(ACCOUNT, "US", "EU", "10001"));

        assertEquals(CloudServer.BAD_SIGNATURE, reply.getInt("code"));
        // The refused set stored nothing, so the query still finds no region.
        assertEquals(CloudServer.NOT_FOUND, await(CloudApi.queryUserRegion(ACCOUNT, "US")).getInt("code"));
    }
}
