/*
 * Checks the E911 repository against SERVER, using an HttpEngine built by hand for the seeded
 * account. One test adds and lists an address and then sends a raw request carrying an extra
 * unsigned parameter. The other shows that a wrong token secret makes the call fail with the
 * server's bad-signature code.
 */
package com.syvolin.cloud.e911.api;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.syvolin.base.bean.UserProfile;
import com.syvolin.base.component.HttpEngine;
import com.syvolin.base.http.Response;
import com.syvolin.base.http.ServerInfo;
import com.syvolin.base.http.okhttp.exception.OkHttpException;
import com.syvolin.cloud.e911.E911ServiceFactory;
import com.syvolin.cloud.e911.bean.AddressInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class E911RepositoryTest {

    @Before
    public void account() {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
    }

    /**
     * Gives the engine the seeded account's user id and token with the given secret, points it at
     * SERVER's URL, and calls initBaseHttp last, once user and server info are set.
     */
    private static HttpEngine engine(String tokenSecret) {
        HttpEngine engine = new HttpEngine();
        UserProfile user = new UserProfile();
        user.setUserId("10001");
        user.setToken("tok-1");
        user.setTokenSecret(tokenSecret);
        engine.setUser(user);
        engine.setServerInfo(new ServerInfo());
        engine.getServerInfo().setServer(new ServerInfo.Server(SERVER.url()));
        engine.initBaseHttp();
        return engine;
    }

    @Test
    public void onlyTheKeysTheHeaderNamesAreSigned() {
        HttpEngine engine = engine("secret-1");
        E911Repository repository = new E911ServiceFactory().createE911Service(engine);
        AddressInfo address = new AddressInfo();
        address.setLine1("1 Main St");
        address.setCity("Springfield");
        address.setState("IL");
        address.setZip("62701");

        int id = repository.addAddress(address).blockingFirst().getAddressId();
        List<AddressInfo> addresses = repository.queryAddresses().blockingFirst();
        // The account is created fresh in @Before, so exactly the one address just added comes
        // back, with the same id and line1.
        assertEquals(1, addresses.size());
        assertEquals(id, addresses.get(0).getAddressId());
        assertEquals("1 Main St", addresses.get(0).getLine1());

        // "page" is not in the header's list, so it travels unsigned and the server accepts it.
        Map<String, String> params = new HashMap<>();
        params.put("userid", "10001");
        params.put("seq", "1");
        params.put("timestamp", "1700000000");
        params.put("page", "2");
        // The raw API call bypasses the repository and sends the hand-built map.
        Response<List<AddressInfo>> reply = engine.getBaseHttp().create(E911Api.class).queryAddresses(params).blockingFirst();
        assertEquals(20000, reply.getCode());
    }

    @Test
    public void aRequestSignedWithTheWrongKeyGetsTheServersCode() {
        // "old-secret" differs from the secret registered for the account in @Before, so every
        // signature this engine computes is wrong.
        E911Repository repository = new E911ServiceFactory().createE911Service(engine("old-secret"));

        RuntimeException error = assertThrows(RuntimeException.class, () -> repository.queryAddresses().blockingFirst());

        // blockingFirst rethrows the failure as a RuntimeException whose cause is the
        // OkHttpException carrying the server's code.
        assertEquals(CloudServer.BAD_SIGNATURE, ((OkHttpException) error.getCause()).getCode());
    }
}
