/*
 * Tests the alert tab: alerts seeded on the cloud server SERVER are listed, and clicking one opens
 * the alert player. alertTab signs in, loads the devices, attaches MessageFragment to a bare
 * activity, refreshes it and waits until its items reach the given count. Later tests go on from
 * the player to save a video, tag a face, or open the live view. A test's seeded alerts decide
 * what alertTab should count, so seeding must come before it is called.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.PhoneMediaStore;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.facetag.view.FaceTagActivity;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.util.TimeUtil;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.cloud.CloudServer;
import standin.cloud.FaceTagArea;
import standin.cloud.HomeSceneArea;

/** The alert tab lists the stand-in's alerts, and one opens the alert player. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    /**
     * Signs in as ann, fetches her devices and shows the alert tab on a screen of its own, once it
     * lists count alerts; its list is laid out.
     */
    private static MessageFragment alertTab(int count) throws Exception {
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // blockingFirst waits for the first emission of the device fetch, so the alerts can be
        // matched to devices when they load.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MessageFragment messages = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();

        messages.refresh();
        // A refresh starts the header pull, whose load is posted 100 ms later
        // (BaseMessageFragment.HeaderRefreshListener): the fake clock is moved past it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Waits until the fragment holds exactly count alerts, then lays the list out so rows can
        // be clicked.
        idleUntil(() -> messages.items.size() == count);
        RecyclerView list = messages.requireView().findViewById(R.id.cameraAlertList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return messages;
    }

    @Test
    public void theAlertsOfTheAccountAreListedAndAPhotoAlertOpensThePlayer() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-D1").put("did", "D1")
                .put("nickName", "Porch").put("configName", "y25"));
        // Midnight of today; the alerts fall one and two hours later (3,600,000 and 7,200,000 ms),
        // so both belong to today.
        long today = TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000");
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "a1").put("uid", "CAM-D1")
                .put("did", "D1").put("type", 1).put("time", today + 3_600_000L));
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "a2").put("uid", "CAM-D1")
                .put("did", "D1").put("type", 13).put("time", today + 7_200_000L));
        // Two alerts are seeded, so the tab is expected to list two.
        MessageFragment messages = alertTab(2);
        BaseActivity host = (BaseActivity) messages.requireActivity();
        RecyclerView list = messages.requireView().findViewById(R.id.cameraAlertList);
        // Row 0 is the header; the newest alert (the photo, type 13) comes first.
        assertEquals("Porch", ((TextView) list.getChildAt(1).findViewById(R.id.messageNickname)).getText().toString());
        assertEquals(host.getString(R.string.alert_detected_yiphoto),
                ((TextView) list.getChildAt(1).findViewById(R.id.messageItemSmg)).getText().toString());

        // Row 1 is the first alert, a2, since row 0 is the header.
        list.getChildAt(1).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageAlertVideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2", ((AlertInfo) started.getSerializableExtra("alertInfo")).alertId);
        // items holds alerts only, so items.get(0) is the clicked a2, and its status is 1 after
        // the click.
        assertEquals(1, ((AlertInfo) messages.items.get(0)).status);
    }

    /** From the launcher's alert tab an alert's encrypted video plays decrypted and is saved to the album. */
    @Test
    public void anAlertsVideoOpensFromTheAlertTabPlaysAndIsSavedDecryptedToTheAlbum() throws Exception {
        byte[] video = "alert video bytes".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        String key = "0123456789abcdef0123456789abcdef";
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-D1").put("did", "D1").put("nickName", "Porch").put("configName", "y25"));
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "v1").put("uid", "CAM-D1").put("did", "D1").put("type", 2)
                .put("time", System.currentTimeMillis() - 60_000L).put("videoPwd", key)
                .put("videoUrl", FaceTagArea.serveAlertFile("v1.mp4", "video/mp4", video, key)));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted so the player can write the saved video.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhoneMediaStore.install(app);
        File downloaded = new File(app.getFilesDir(), "alert/v1.mp4");
        // Robolectric's retriever returns only metadata added for a path, so a 60,000 ms duration
        // is set for the file the player downloads.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(downloaded.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> DeviceManager.getInstance().findDeviceByDid("D1") != null);
        main.findViewById(R.id.rbAlertTab).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the tab's header load is posted 100 ms after the tab is built, which waits for loads on
        // other threads: the clock moves on as fast as the rounds' real time
        RecyclerView list = main.findViewById(R.id.cameraAlertList);
        // Each round moves the fake clock 10 ms and lays the list out again, until row 1 is a
        // bound alert row.
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() >= 2 && list.getChildAt(1).findViewById(R.id.messageNickname) != null;
        });
        list.getChildAt(1).performClick();
        // Waits until the click has recorded a started activity, since the player intent may come
        // later.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MessageAlertVideoPlayActivity player = Robolectric.buildActivity(MessageAlertVideoPlayActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idleUntil(() -> player.findViewById(R.id.videoView) != null && ((IjkVideoView) player.findViewById(R.id.videoView)).isPlaying());

        player.findViewById(R.id.alertSave).performClick();
        File[] saved = new File(FileUtil.getVideoDir()).listFiles();
        // Exactly one file is in the album's video folder after Save.
        assertEquals(1, saved.length);
        // Only the first video.length bytes are compared, and they must equal the plain video,
        // showing the saved copy was decrypted.
        assertArrayEquals(video, Arrays.copyOf(Files.readAllBytes(saved[0].toPath()), video.length));
    }

    /** A face alert's player lists the faces the cloud found in it, and one is named from there. */
    @Test
    public void aFaceAlertsPlayerListsItsFacesAndOneIsNamedFromThere() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-D1").put("did", "D1").put("nickName", "Porch").put("configName", "h30"));
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "f1").put("uid", "CAM-D1").put("did", "D1")
                .put("type", 13).put("category", 24).put("time", System.currentTimeMillis() - 60_000L));
        FaceTagArea.addFace("f1", "md5-a", new byte[]{1, 2, 3});
        FaceTagArea.addFace("f1", "md5-b", new byte[]{4, 5, 6});
        // One face alert is seeded, so the tab should list one.
        MessageFragment messages = alertTab(1);
        ((RecyclerView) messages.requireView().findViewById(R.id.cameraAlertList)).getChildAt(1).performClick();
        MessageAlertVideoPlayActivity player = Robolectric.buildActivity(MessageAlertVideoPlayActivity.class,
                shadowOf(messages.requireActivity()).getNextStartedActivity()).setup().get();

        android.widget.LinearLayout faces = player.findViewById(R.id.facelist);
        // The player lists the two faces seeded on alert f1.
        idleUntil(() -> faces.getChildCount() == 2);
        faces.getChildAt(0).performClick();
        FaceTagActivity tag = Robolectric.buildActivity(FaceTagActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) tag.findViewById(R.id.etFaceName)).setText("Bob");
        tag.findViewById(R.id.btnSaveTag).performClick();
        idleUntil(tag::isFinishing);
        // The server now holds the one name typed on the tag screen.
        assertEquals(java.util.List.of("Bob"), FaceTagArea.tagNamesOf("10001"));
    }

    /** An H30 alert's full video opens the live view on its Presets tab, with the device info its player got. */
    @Test
    public void anH30AlertsFullVideoOpensTheLiveViewOnItsPresets() throws Exception {
        // Registers a camera under CAM-D1 with the same password the device record below carries.
        StandInCamera.register("CAM-D1", "secret");
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-D1").put("did", "D1").put("nickName", "Porch")
                .put("password", "secret").put("deviceType", 3).put("configName", "h30"));
        String key = "0123456789abcdef0123456789abcdef";
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "v1").put("uid", "CAM-D1").put("did", "D1").put("type", 2)
                .put("time", System.currentTimeMillis() - 60_000L).put("videoPwd", key)
                .put("videoUrl", FaceTagArea.serveAlertFile("v1.mp4", "video/mp4", new byte[]{1, 2, 3}, key)));
        File downloaded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "alert/v1.mp4");
        // A 1000 ms duration makes the video end quickly, which brings up the offer checked below.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(downloaded.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MessageFragment messages = alertTab(1);
        ((RecyclerView) messages.requireView().findViewById(R.id.cameraAlertList)).getChildAt(1).performClick();
        idleUntil(() -> shadowOf(messages.requireActivity()).peekNextStartedActivity() != null);
        MessageAlertVideoPlayActivity player = Robolectric.buildActivity(MessageAlertVideoPlayActivity.class,
                shadowOf(messages.requireActivity()).getNextStartedActivity()).setup().get();
        // The camera for the same device is fetched from CameraFactory, and the test waits until
        // it has reported its device info.
        AntsCamera camera = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid("CAM-D1").toP2PDevice());
        idleUntil(() -> camera.getCameraInfo().deviceInfo != null);
        // at the video's end the cloud's offer shows (no cloud service); past it, the full video
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return player.findViewById(R.id.tvCancel) != null && player.findViewById(R.id.tvCancel).isShown();
        });
        // Cancelling the offer clears the way for the full video button.
        player.findViewById(R.id.tvCancel).performClick();
        player.findViewById(R.id.ivAlertFullVideo).performClick();
        PlayerActivity live = Robolectric.buildActivity(PlayerActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The live view opened with its presets icon selected.
        assertTrue(live.findViewById(R.id.iconPreset).isSelected());
        // The empty presets hint shows, since the camera has no presets.
        assertTrue(live.findViewById(R.id.emptyPresetHint).isShown());
    }
}
