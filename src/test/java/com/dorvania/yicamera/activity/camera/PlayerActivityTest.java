package com.dorvania.yicamera.activity.camera;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CameraPlayerFragment;
import com.dorvania.yicamera.mp4recorder.MP4Recorder;
import com.dorvania.yicamera.util.FileUtil;
import com.dorvania.yicamera.view.CameraHistorySeekBarOrigin;
import com.dorvania.yicamera.view.TabLayout;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.devicefunction.directionctrl.PTZControlFragment;
import com.tutk.IOTC.PlaybackArea;
import com.tutk.IOTC.PtzArea;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import standin.cloud.CloudServer;

/** The live view of a camera, from the device list's tap (its "uid" extra). */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    /** The camera as the cloud's device list holds it. */
    private JSONObject listed;

    private ActivityController<PlayerActivity> open(String uid, String password) throws Exception {
        return open(uid, password, null);
    }

    /** The live view of the account's camera uid of model configName, opened as the device list opens it. */
    private ActivityController<PlayerActivity> open(String uid, String password, String configName) throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        listed = new JSONObject().put("uid", uid).put("nickName", "Porch")
                .put("password", password).put("deviceType", 3).putOpt("configName", configName);
        SERVER.addDevice("10001", listed);
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // the device list has loaded the account's cameras before one of them is tapped
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("uid", uid).putExtra("is_need_pin_code", false);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup();
    }

    @Test
    public void connectsShowsFramesAndSavesARecordingToTheAlbum() throws Exception {
        // recording needs storage, which the user has granted
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StandInCamera camera = StandInCamera.register("CAM-LIVE", "secret");
        PlayerActivity activity = open("CAM-LIVE", "secret").get();
        idleUntil(camera::isVideoOn);
        assertTrue(camera.isVideoOn());

        activity.findViewById(R.id.btnRecord).performClick();
        idleUntil(() -> MP4Recorder.getInstance().isEncoding());
        assertTrue("recording started; toast: " + ShadowToast.getTextOfLatestToast(), MP4Recorder.getInstance().isEncoding());
        // the camera's frames (sent ten times a second) go into the file being recorded
        idleUntil(() -> {
            File[] recording = new File(FileUtil.getAlbumPath()).listFiles();
            return recording != null && recording.length > 0 && recording[0].length() > 0;
        });
        // recordings shorter than 2 s are dropped as too short
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.btnRecord).performClick();
        idleUntil(() -> new File(FileUtil.getAlbumPath()).list().length > 0);
        File[] saved = new File(FileUtil.getAlbumPath()).listFiles();
        assertTrue("saved; toast: " + ShadowToast.getTextOfLatestToast(), saved.length > 0);
        assertTrue(saved[0].getName().endsWith(".mp4") && saved[0].length() > 0);
    }

    @Test
    public void aWrongCameraPasswordIsReportedAndTheNewOneFetchedFromTheCloudConnects() throws Exception {
        StandInCamera camera = StandInCamera.register("CAM-PWD", "right");
        open("CAM-PWD", "wrong");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_password_error),
                ShadowToast.getTextOfLatestToast());

        // the camera's password was changed: the cloud holds the new one, which the retry fetches
        listed.put("password", "right");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        idleUntil(camera::isVideoOn);
        assertTrue(camera.isVideoOn());
    }

    @Test
    public void listenAndMuteToggleTheCamerasSoundAndTheResolutionMenuSetsIt() throws Exception {
        StandInCamera camera = StandInCamera.register("CAM-SOUND", "secret");
        PlayerActivity activity = open("CAM-SOUND", "secret").get();
        idleUntil(camera::isVideoOn);

        activity.findViewById(R.id.btnListen).performClick();
        idleUntil(camera::isAudioOn);
        activity.findViewById(R.id.btnListen).performClick();
        idleUntil(() -> !camera.isAudioOn());
        assertFalse(camera.isAudioOn());

        // the live view starts at normal quality; the menu's "high" entry asks the camera for HD
        assertEquals(2, camera.streamResolution());
        activity.findViewById(R.id.rlResolutionPortrait).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.tvHigh).performClick();
        idleUntil(() -> camera.streamResolution() == 1);
        assertEquals(1, camera.streamResolution());
        assertFalse(menu.isShowing());
    }

    private static int bottomOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1] + view.getHeight();
    }

    private static int topOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void theTimelineShowsBelowThePictureADragPlaysAnSdCardEventAndTheTimelapseTabShowsItsPanel() throws Exception {
        StandInCamera camera = StandInCamera.register("CAM-SD", "secret");
        long event = System.currentTimeMillis() - 3_600_000L;
        camera.area(PlaybackArea.class).addAlert(event, 600, 100);
        PlayerActivity activity = open("CAM-SD", "secret", "y25").get();
        idleUntil(camera::isVideoOn);

        View picture = activity.findViewById(R.id.rlPlayer);
        CameraHistorySeekBarOrigin timeline = activity.findViewById(R.id.horizontalVideoSeekBar);
        View screen = activity.findViewById(R.id.contentView);
        assertEquals(bottomOf(picture), topOf(timeline), 1);
        assertTrue(bottomOf(timeline) <= bottomOf(activity.findViewById(R.id.panelPlayer)));

        // a drag of the timeline to the event plays the card from there
        AntsCamera player = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid("CAM-SD").toP2PDevice());
        // the player asks for the camera's device info a moment after it starts, then for the
        // card's events, which the timeline marks (it has no reader of them)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Field marked = CameraHistorySeekBarOrigin.class.getDeclaredField("hasEvents");
        marked.setAccessible(true);
        idleUntil(() -> {
            try {
                return timeline.isEnabled() && marked.getBoolean(timeline);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        timeline.setProgress(event + 300_000L);
        long now = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 490, 10, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 490, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> player.getLastAvFrame() != null && !player.getLastAvFrame().isLive());
        assertFalse(player.getLastAvFrame().isLive());

        // the tab area below the picture shows the time-lapse panel
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        tabs.getTabButton(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = activity.findViewById(R.id.smallContainer);
        assertTrue(panel.getHeight() > 0);
        assertTrue(bottomOf(panel) <= bottomOf(screen));

        // The speed menu's 2x is taken (its label was set on a view never assigned)
        activity.findViewById(R.id.rlSpeedPortrait).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv2X).performClick();
        assertEquals(activity.getString(R.string.system_play_2X), ((TextView) activity.findViewById(R.id.rlSpeedPortrait)).getText().toString());
    }

    /**
     * The H30's Presets tab opens its panel on the presets, marked; the panel's Control
     * tab shows the pad and, on a device info that tells the camera cruises, the cruise's stop.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void thePresetTabShowsThePtzPanelAndAPresetIsSavedCalledAndDeletedOnTheCamera() throws Exception {
        StandInCamera camera = StandInCamera.register("CAM-PTZ", "secret");
        PlayerActivity activity = open("CAM-PTZ", "secret", "h30").get();
        AntsCamera player = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid("CAM-PTZ").toP2PDevice());
        idleUntil(() -> player.getLastAvFrame() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> player.getCameraInfo().deviceInfo != null);
        shadowOf(Looper.getMainLooper()).idle();

        // the player opens on its Presets tab: the panel shows the (empty) preset list, marked
        View panel = activity.findViewById(R.id.smallContainer);
        assertTrue(panel.getHeight() > 0);
        assertTrue(panel.findViewById(R.id.iconPreset).isSelected());
        assertFalse(panel.findViewById(R.id.iconController).isSelected());
        assertTrue(panel.findViewById(R.id.emptyPresetHint).isShown());
        panel.findViewById(R.id.controllerTab).performClick();
        assertTrue(panel.findViewById(R.id.mDirctionCtrlView).isShown());
        // the picture of the live view is each new preset's
        panel.findViewById(R.id.btnPreset).performClick();
        idleUntil(() -> camera.getSettings().presets.contains(1) && panel.findViewById(R.id.btnPreset).isEnabled());
        panel.findViewById(R.id.btnPreset).performClick();
        idleUntil(() -> camera.getSettings().presets.contains(2));

        // the camera cruises; the player's next device info tells it, and the Control tab stays
        player.getCommandHelper().setPtzCruiseState(true, null);
        idleUntil(() -> camera.getSettings().pizInfo.curiseState == 1);
        ((CameraPlayerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.panelPlayer)).requestDeviceInfo();
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return panel.findViewById(R.id.turnOffAutoCruise).isShown();
        });
        assertTrue(panel.findViewById(R.id.iconController).isSelected());
        panel.findViewById(R.id.turnOffAutoCruise).performClick();
        idleUntil(() -> camera.getSettings().pizInfo.curiseState == 0);
        assertTrue(panel.findViewById(R.id.mDirctionCtrlView).isShown());

        // the list shows the presets the camera holds
        panel.findViewById(R.id.bookmarkTab).performClick();
        RecyclerView presets = panel.findViewById(R.id.presetList);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return presets.getChildCount() == 2;
        });
        presets.getChildAt(1).performClick();
        idleUntil(() -> camera.area(PtzArea.class).calledPreset() == 2);
        presets.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        presets.getChildAt(0).performClick();
        PTZControlFragment ptz = (PTZControlFragment) activity.getSupportFragmentManager().getFragments().stream()
                .flatMap(tab -> tab.getChildFragmentManager().getFragments().stream())
                .filter(child -> child instanceof PTZControlFragment).findFirst().get();
        ptz.getChildFragmentManager().findFragmentByTag("PresetFunDialogFragment").requireView()
                .findViewById(R.id.tvPresetDelete).performClick();
        idleUntil(() -> !camera.getSettings().presets.contains(1));
        assertEquals(Arrays.asList(2), camera.getSettings().presets);
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return presets.getChildCount() == 1;
        });
    }
}
