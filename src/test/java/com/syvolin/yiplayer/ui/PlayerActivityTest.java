/*
 * Runs PlayerActivity under Robolectric against an in-process camera registered through
 * StandInCamera and a local account server, checking live frames, snapshot and recording files,
 * sound and talk toggles, the password prompt, the offline panel and back handling in landscape.
 * Each test must start with open, which fills the uid, camera and controller fields; the @After
 * method uses those fields to tear the activity down and unregister the camera. Waits go through
 * idleUntil with a condition, and album reads back the files the player saved.
 */
package com.syvolin.yiplayer.ui;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.FileUtil;
import com.syvolin.camera.sdk.AntsVideoPlayer3;
import com.syvolin.yiplayer.PlayerInjector;
import com.syvolin.yiplayer.R;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private String uid;
    private StandInCamera camera;
    private ActivityController<PlayerActivity> controller;

    /** A signed-in account holding a camera of the stand-in, whose device list gives password. */
    private PlayerFragment open(String uid, String listedPassword) throws Exception {
        // Same setup with the camera marked online (share type 0).
        return open(uid, listedPassword, true);
    }

    /**
     * The order matters: the account and device go onto the server before sign-in, and the device
     * list is fetched before its entry can be marked online or offline. All of this happens before
     * the activity is built, because setup takes it through create, start and resume.
     */
    private PlayerFragment open(String uid, String listedPassword, boolean online) throws Exception {
        this.uid = uid;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // The listed password may differ from the one the camera is registered with on the next
        // line, which is how the password test gets refused.
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("password", listedPassword));
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        // blockingFirst waits for the first list, so getDeviceByUid below finds the entry.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        // the device list reads a shared-out camera (share type 1) as offline
        ((DeviceInfo) DeviceManager.getInstance().getDeviceByUid(uid)).shareType = online ? 0 : 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("uid", uid);
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        return controller.get().playerFragment;
    }

    @After
    public void close() {
        // Tears the activity down in lifecycle order before the camera leaves the registry.
        controller.pause().stop().destroy();
        StandInCamera.unregister(uid);
    }

    @Test
    public void liveViewShowsFramesSavesSnapshotAndRecordingAndDrivesAudioAndTalk() throws Exception {
        // The listed password matches the registered one, so playing starts with no prompt.
        PlayerFragment player = open("CAMLIVE1", "secret");
        View view = player.requireView();
        // the first frame ends the loading panel
        idleUntil(() -> view.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.rlLoading).getVisibility());
        assertTrue(camera.isVideoOn());
        AntsVideoPlayer3 videoPlayer = view.findViewById(R.id.videoPlayer);
        idleUntil(() -> shows(videoPlayer));
        assertTrue(shows(videoPlayer));

        view.findViewById(R.id.ivSnapshot).performClick();
        // This equals 1 only when the album folder held no earlier .jpg.
        assertEquals(1, album(".jpg").length);
        assertTrue(album(".jpg")[0].length() > 0);

        view.findViewById(R.id.ivRecord).performClick();
        // Waits until the recording file exists and holds bytes, so frames are being written to
        // it.
        idleUntil(() -> album(".mp4").length == 1 && album(".mp4")[0].length() > 0);
        // the SD-card tab hears of the recording running
        assertTrue(PlayerInjector.cameraInterface.isPlaying());
        view.findViewById(R.id.ivRecord).performClick();
        assertFalse(PlayerInjector.cameraInterface.isPlaying());
        long recorded = album(".mp4")[0].length();
        assertTrue(recorded > 0);
        // the file is closed: frames that come later are not added
        Thread.sleep(300);
        idleUntil(() -> true);
        assertEquals(recorded, album(".mp4")[0].length());

        // the live view starts with the camera's sound on
        idleUntil(camera::isAudioOn);
        // Mute turns the camera's sound off.
        view.findViewById(R.id.ivMute).performClick();
        idleUntil(() -> !camera.isAudioOn());
        assertFalse(camera.isAudioOn());

        // The first press starts talking (speaker on), and the second press stops it.
        view.findViewById(R.id.ivTalk).performClick();
        idleUntil(camera::isSpeakerOn);
        assertTrue(camera.isSpeakerOn());
        view.findViewById(R.id.ivTalk).performClick();
        idleUntil(() -> !camera.isSpeakerOn());
        assertFalse(camera.isSpeakerOn());
    }

    @Test
    public void aRefusedPasswordAsksForItAndTheTypedOnePlays() throws Exception {
        // "stale" differs from the registered "secret", so the camera refuses it and the dialog
        // appears.
        PlayerFragment player = open("CAMPASS1", "stale");
        idleUntil(() -> passwordDialog(player) != null);
        Fragment dialog = passwordDialog(player);
        assertNotNull(dialog);

        View dialogView = dialog.requireView();
        ((EditText) dialogView.findViewById(com.yitechnology.kamihome.R.id.tvPasswordInput)).setText(" secret ");
        dialogView.findViewById(R.id.btnAntsDialogRight).performClick();
        View view = player.requireView();
        idleUntil(() -> view.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
        assertEquals(View.GONE, view.findViewById(R.id.rlLoading).getVisibility());
    }

    /** Whether the view shows a picture drawn from the camera's frames. */
    private static boolean shows(AntsVideoPlayer3 videoPlayer) {
        // A one-element array lets the lambda set the flag; it is read right after snap, so it is
        // true only when snap calls back before returning.
        boolean[] shown = new boolean[1];
        videoPlayer.snap(bitmap -> shown[0] = bitmap != null);
        return shown[0];
    }

    @Test
    public void anOfflineCameraShowsTheOfflinePanelAndIsNotPlayed() throws Exception {
        // Passing false sets share type 1, which the device list reads as offline.
        PlayerFragment player = open("CAMOFF1", "secret", false);
        View view = player.requireView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.rlOffline).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.videoPlayer).getVisibility());
        // never seen online: the plain offline text, with no time
        assertEquals("The camera is offline", ((TextView) view.findViewById(R.id.tvCameraStatusOffline)).getText().toString());
        // The wait gives any late start a chance to happen; the video must still be off
        // afterwards.
        Thread.sleep(300);
        idleUntil(() -> true);
        assertFalse(camera.isVideoOn());
    }

    @Test
    public void backInLandscapeTurnsToPortraitFirst() throws Exception {
        open("CAMBACK1", "secret");
        PlayerActivity activity = controller.get();
        // In landscape, the first back press only requests portrait and leaves the activity
        // running; in portrait, back finishes it.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Fragment passwordDialog(PlayerFragment player) {
        // Null until the player has shown the verification dialog under this tag in its child
        // manager.
        return player.getChildFragmentManager().findFragmentByTag("VerificationDialogFragment");
    }

    private static File[] album(String suffix) {
        // listFiles gives null when the folder is missing or unreadable; that becomes an empty
        // array, so the length checks read 0.
        File[] files = new File(FileUtil.getAlbumPath()).listFiles((dir, name) -> name.endsWith(suffix));
        return files == null ? new File[0] : files;
    }
}
