/*
 * Follows the cloud side of binding a camera by QR code. newBindKey asks for a key with a signed
 * POST, and query polls it through WarnModeRequester, blocking until a result arrives. A failure
 * is turned into a BindKeyResult that carries only its code, so tests read codes the same way on
 * either path. Setup signs in an account that already owns two cameras. The codes seen here are 0
 * while no camera has read the key, 1 once bound, -2 for an unknown key and -3 after expiry.
 */
package com.dorvania.yicamera.network;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.dorvania.yicamera.bean.BindKeyResult;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.db.DeviceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.BindArea;
import standin.cloud.CloudServer;

/** The cloud paths a binding by QR code takes, as the pairing screens call them. */
@RunWith(RobolectricTestRunner.class)
public class PairingBindTest {

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM0001").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM0002").put("nickName", "Hall"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    private static String newBindKey() throws Exception {
        // execute() runs the request synchronously, and the key is read from data.bindkey.
        JSONObject reply = CloudApi.requestSigned("v2/device/bindkey/new", CloudApi.METHOD_POST, new HashMap<>())
                .execute().body();
        return reply.getJSONObject("data").getString("bindkey");
    }

    private static BindKeyResult query(String bindKey) throws Exception {
        AtomicReference<BindKeyResult> result = new AtomicReference<>();
        WarnModeRequester.getInstance(false).queryBindKey(bindKey, new ResultCallback<BindKeyResult>() {
            @Override
            public void onSuccess(int code, BindKeyResult data) {
                result.set(data);
            }

            @Override
            public void onFailure(int code, Bundle extra) {
                // Only the code is set on a failure; every other field keeps its default.
                BindKeyResult failed = new BindKeyResult();
                failed.code = code;
                result.set(failed);
            }
        });
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void theCameraThatReadTheKeyBindsAndJoinsTheDeviceList() throws Exception {
        // With this setup, the first query reports code 0 with a retryDelay of 1, and the second
        // finds CAM0003 bound.
        BindArea.cameraWillBind("10001", new JSONObject().put("uid", "CAM0003").put("nickName", "Yard"), 1);
        String key = newBindKey();

        BindKeyResult waiting = query(key);
        assertEquals(0, waiting.code);
        assertEquals(1, waiting.retryDelay);
        BindKeyResult bound = query(key);
        assertEquals(1, bound.code);
        assertEquals("CAM0003", bound.uid);
        // Three devices are the two seeded cameras plus the newly bound "Yard".
        assertEquals(3, DeviceManager.getInstance().fetchMyDevices().blockingFirst().size());
    }

    @Test
    public void aKeyNoCameraReadWaitsAnUnknownOneIsNotFoundAnExpiredOneTimesOut() throws Exception {
        String key = newBindKey();
        assertEquals(0, query(key).code);
        // "BK999" was never issued, so the server does not know it.
        assertEquals(-2, query("BK999").code);
        BindArea.expireKeys();
        assertEquals(-3, query(key).code);
        // Nothing was bound, so the list still holds only the two seeded cameras.
        assertEquals(2, DeviceManager.getInstance().fetchMyDevices().blockingFirst().size());
    }

    @Test
    public void theNameGivenAfterBindingReachesTheCloud() throws Exception {
        // The list is loaded first so that getDeviceByUid finds CAM0001.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        DeviceInfo porch = DeviceManager.getInstance().getDeviceByUid("CAM0001");
        AtomicReference<Object> renamed = new AtomicReference<>();
        // Success and error are stored alike, so the wait ends on either outcome.
        DeviceManager.getInstance().updateNickname(porch, "Front door").subscribe(renamed::set, renamed::set);
        idleUntil(() -> renamed.get() != null);
        assertEquals("Front door", porch.nickName);
        // The local entry is dropped, so the refetch that finds CAM0001 again shows the name as
        // the cloud now holds it.
        DeviceManager.getInstance().removeDevice(porch);

        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        assertEquals("Front door", DeviceManager.getInstance().getDeviceByUid("CAM0001").nickName);
    }
}
