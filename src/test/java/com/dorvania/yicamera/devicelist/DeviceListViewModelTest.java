/*
 * Drives DeviceListViewModel through its device refresh, its alert load and its warn-mode load.
 * Results are read from the events the model publishes and from the values held by its alerts and
 * warn-mode subjects. They are also read from the DeviceManager and CloudRepository singletons.
 * Every load finishes asynchronously, so each check first polls with idleUntil.
 */
package com.dorvania.yicamera.devicelist;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.bean.SceneInfo;
import com.dorvania.yicamera.bean.WarnMode;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.event.SceneEvent;
import com.syvolin.cloud.newCloud.image.CloudRepository;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.CloudServiceArea;
import standin.cloud.HomeSceneArea;

/**
 * The device list's view model against the cloud stand-in: a signed-in account with two cameras,
 * one of them with a cloud service, its scene set to away (1) and an alert of the other camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListViewModelTest {
    /**
     * Every object the model emits on its event subject, in arrival order; the scene test picks
     * the SceneEvent out of it.
     */
    private final List<Object> events = new ArrayList<>();
    private DeviceListViewModel model;

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("configName", "y25").put("nickName", "Garden"));
        // Only CAM1 is given a cloud service, so CAM2's service status stays 0.
        CloudServiceArea.of(SERVER).addService("10001", 7, 2, 30, "CAM1");
        HomeSceneArea.setScene("10001", 1);
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "a1").put("uid", "CAM2")
                .put("type", 1).put("time", System.currentTimeMillis()));
        // signIn returns the server's result code; asserting OK makes a failed sign-in stop the
        // setup instead of a later check.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        model = new DeviceListViewModel();
        // Subscribed before any load runs, so no event is missed.
        model.getEventSubject().subscribe(events::add);
    }

    @Test
    public void theDevicesTheirCloudInfoTheSceneAndTheLatestAlertsLoad() throws Exception {
        model.refreshDeviceList();
        // The scene event and CAM1's cloud info arrive independently, so the wait needs both.
        idleUntil(() -> events.stream().anyMatch(e -> e instanceof SceneEvent)
                && CloudRepository.getInstance().getDeviceCloudInfo("CAM1") != null);

        assertEquals(2, DeviceManager.getInstance().getDeviceListCopy().size());
        assertEquals("Porch", DeviceManager.getInstance().getDeviceByUid("CAM1").nickName);
        // CAM1 has a service and reads non-zero, while CAM2 has none and reads 0.
        assertNotEquals(0, CloudRepository.getInstance().getDeviceCloudInfo("CAM1").getServiceStatus());
        assertEquals(0, CloudRepository.getInstance().getDeviceCloudInfo("CAM2").getServiceStatus());
        SceneEvent scene = (SceneEvent) events.stream().filter(e -> e instanceof SceneEvent).findFirst().get();
        assertEquals(1, ((SceneInfo) scene.info).sceneId);

        model.loadAlerts();
        // The alerts subject holds null until the first load completes.
        idleUntil(() -> model.getAlertsSubject().getValue() != null);
        List<AlertInfo> alerts = model.getAlertsSubject().getValue();
        assertEquals(1, alerts.size());
        assertEquals("CAM2", alerts.get(0).uid);
    }

    @Test
    public void aDevicesWarnModeLoadsAndAnUnknownDeviceLeavesTheLastOne() throws Exception {
        // The warning's uid, type 3 and fixed timestamp must come back unchanged in the WarnMode
        // fields checked below.
        HomeSceneArea.addWarning("CAM2", 3, 1_700_000_000_000L);
        model.loadWarnMode("CAM2");
        idleUntil(() -> model.getWarnModeSubject().getValue() != null);
        WarnMode mode = model.getWarnModeSubject().getValue();
        assertEquals("CAM2", mode.uid);
        assertEquals(3, mode.type);
        assertEquals(1_700_000_000_000L, mode.time);

        model.loadWarnMode("CAM9");
        // The failed second load changes no value, so the wait counts the server's warn_mode
        // requests until the second one has arrived.
        idleUntil(() -> SERVER.received().stream().filter(r -> r.path.equals("/v2/device/warn_mode")).count() == 2);
        // The main looper is then idled so any result posted to it is applied before the check.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The subject still holds the earlier CAM2 mode.
        assertEquals(mode, model.getWarnModeSubject().getValue());
    }
}
