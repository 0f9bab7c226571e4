/*
 * Checks how DeviceManager holds the account's devices, using the accounts and devices seeded on
 * SERVER and running under Robolectric. Each test signs in, fetches the device list and then
 * inspects the held objects. The fixture adds a plain camera and a hub. The hub's child camera
 * names the hub through parentUid, and the hub lists the child in subDeviceIds. The tests cover
 * parent linking, refreshing held devices in place, the base module seeing the same instances, the
 * alert-switch lookup by uid, and what signing out clears.
 */
package com.dorvania.yicamera.db;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.bean.AlertSwitchInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.syvolin.base.BaseApplication;
import com.syvolin.base.bean.DeviceStatus;
import com.syvolin.base.bean.ResultObserver;
import com.syvolin.base.http.okhttp.exception.OkHttpException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Before
    public void accountWithACameraAndAHubWithACamera() throws Exception {
        // The account id 10001 is the key that each addDevice call below files its device under.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        // The hub and CAM2 refer to each other from both sides, and the linking test depends on
        // both links.
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB1").put("configName", "w10").put("subDeviceIds", "CAM2"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "w102").put("parentUid", "HUB1"));
    }

    @Test
    public void afterSignInTheAccountsDevicesAreHeldAndTheSubDeviceFindsItsParent() throws Exception {
        signIn("ann@example.com", "pw");
        // blockingFirst waits for the first emitted list, so the held devices are in place before
        // the lookups below run.
        List<DeviceInfo> devices = DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        assertEquals(3, devices.size());
        DeviceInfo camera = DeviceManager.getInstance().getDeviceByUid("CAM1");
        assertEquals("Porch", camera.nickName);
        DeviceInfo hub = DeviceManager.getInstance().getDeviceByUid("HUB1");
        DeviceInfo subCamera = DeviceManager.getInstance().getDeviceByUid("CAM2");
        // assertSame rather than equals: the hub's sub-device list must hold the very object the
        // manager returns for the uid.
        assertSame(subCamera, hub.getSubDevices().get(0));
        // Only the hub's flag is cleared, so the child reading offline shows that
        // isOnlineWithParent takes its answer from the parent.
        hub.online = false;
        assertFalse(subCamera.isOnlineWithParent());
        // The base module reaches devices through the app component, and assertSame shows it sees
        // these instances.
        DeviceStatus seenByModules = BaseApplication.getInstance().appComponent.getDeviceManager().findDevice("CAM2");
        assertSame(subCamera, seenByModules);
    }

    @Test
    public void aRefetchUpdatesHeldDevicesInPlaceAndDropsRemovedOnes() throws Exception {
        signIn("ann@example.com", "pw");
        // get(0) is CAM1, the first device added; the assertSame below depends on that order.
        DeviceInfo camera = DeviceManager.getInstance().fetchMyDevices().blockingFirst().get(0);
        // After the reset only CAM1 is seeded again, with a new nickname, so the next fetch no
        // longer contains HUB1 or CAM2.
        SERVER.reset();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Garden"));

        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        // The held object stays the same instance, and its field takes the new value.
        assertSame(camera, DeviceManager.getInstance().getDeviceByUid("CAM1"));
        assertEquals("Garden", camera.nickName);
        assertNull(DeviceManager.getInstance().getDeviceByUid("HUB1"));
    }

    @Test
    public void theModulesReadADevicesAlertSwitchesFromTheCloudAndAnUnknownOneFails() throws Exception {
        signIn("ann@example.com", "pw");
        // The holder takes either the AlertSwitchInfo or the Throwable, so one observer serves
        // both calls and any non-null value marks completion.
        AtomicReference<Object> result = new AtomicReference<>();
        ResultObserver<AlertSwitchInfo> observer = new ResultObserver<AlertSwitchInfo>() {
            @Override
            public void onNext(AlertSwitchInfo info) {
                result.set(info);
            }

            @Override
            public void onError(Throwable e) {
                result.set(e);
            }
        };
        com.syvolin.base.bean.DeviceManager devices = BaseApplication.getInstance().appComponent.getDeviceManager();

        devices.fetchDeviceInfo("CAM1", "10001", observer);
        idleUntil(() -> result.get() != null);
        assertEquals("1", ((AlertSwitchInfo) result.get()).alarmFlag);

        // Cleared so that the second wait does not pass on the first call's result.
        result.set(null);
        devices.fetchDeviceInfo("NOPE", "10001", observer);
        idleUntil(() -> result.get() != null);
        // An unknown uid reaches onError as an OkHttpException that carries the server's NOT_FOUND
        // code.
        assertEquals(CloudServer.NOT_FOUND, ((OkHttpException) result.get()).getCode());
    }

    @Test
    public void signingOutForgetsTheDevicesAndAListAskedForBeforeIsNotTaken() throws Exception {
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // Created before logout but not subscribed; it only runs when
        // ignoreElements().blockingGet() subscribes after the logout.
        io.reactivex.Observable<List<DeviceInfo>> askedBefore = DeviceManager.getInstance().fetchMyDevices();

        BaseApplication.getInstance().appComponent.getAccount().logout();

        assertTrue(DeviceManager.getInstance().getDeviceListCopy().isEmpty());
        // Completable.blockingGet returns the error instead of throwing it, and the expected code
        // is -1.
        assertEquals(-1, ((OkHttpException) askedBefore.ignoreElements().blockingGet()).getCode());
        // Checked again after the late subscription, so a list arriving after logout must not be
        // stored.
        assertTrue(DeviceManager.getInstance().getDeviceListCopy().isEmpty());
    }
}
