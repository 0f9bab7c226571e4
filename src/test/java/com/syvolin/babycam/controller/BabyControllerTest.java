package com.syvolin.babycam.controller;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.babycam.R;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.camera.sdk.AntsCamera;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.cloud.BabyVoiceArea;

@RunWith(RobolectricTestRunner.class)
public class BabyControllerTest {
    private StandInCamera camera;
    private AntsCamera antsCamera;
    private ActivityController<BaseActivity> host;
    private View view;
    private BabyControllerFragment fragment;

    /**
     * A signed-in account with a baby camera and two recorded lullabies; the camera is connected, as
     * the player tab beside the controller connects it, and the controller tab is open.
     */
    @Before
    public void openTheControllerOfAConnectedBabyCamera() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "BABY1").put("password", "secret"));
        BabyVoiceArea.of(SERVER).addVoice("10001", new JSONObject().put("id", 7).put("name", "Lullaby")
                .put("length", 30).put("userid", "10001"));
        BabyVoiceArea.of(SERVER).addVoice("10001", new JSONObject().put("id", 8).put("name", "Stars")
                .put("length", 20).put("userid", "10001"));
        camera = StandInCamera.register("BABY1", "secret");
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        antsCamera = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid("BABY1").toP2PDevice());
        antsCamera.connect();
        idleUntil(antsCamera::isConnected);

        host = Robolectric.buildActivity(BaseActivity.class).setup();
        fragment = BabyControllerFragment.Companion.getInstance("BABY1");
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        view = fragment.requireView();
    }

    @After
    public void closeTheTab() {
        host.pause().stop().destroy();
        antsCamera.disconnect();
        StandInCamera.unregister("BABY1");
    }

    @Test
    public void aLullabyPlaysAndPausesOnTheCameraAndTheCameraStateShows() throws Exception {
        View playPause = view.findViewById(R.id.voicePlayPause);
        // the voice list loaded from the cloud holds a lullaby
        idleUntil(() -> playPause.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, playPause.getVisibility());

        playPause.performClick();
        idleUntil(() -> camera.getBabyMusic().status == 1);
        assertEquals("7", camera.getBabyMusic().voiceId);
        // the camera's reply to the next music poll ends the loading overlay
        untilPolled(() -> !loading() && playPause.isSelected());
        assertFalse(loading());
        assertTrue(playPause.isSelected());
        assertEquals("Lullaby", text(R.id.voiceName));
        assertTrue(text(R.id.voiceProgress).endsWith("/00:30"));

        // pausing at once, before the next poll, pauses what the tap just played
        playPause.performClick();
        idleUntil(() -> camera.getBabyMusic().status == 0);
        untilPolled(() -> !loading() && !playPause.isSelected());
        assertEquals(0, camera.getBabyMusic().status);
        assertFalse(playPause.isSelected());
        assertEquals("7", camera.getBabyMusic().voiceId);
    }

    @Test
    public void aLullabyChosenInThePlayListPlaysOnTheCameraAndThePlayModeIsKept() throws Exception {
        View name = view.findViewById(R.id.voiceName);
        idleUntil(() -> name.getVisibility() == View.VISIBLE);

        DialogFragment playList = openPlayList(name);
        TextView mode = playList.requireView().findViewById(R.id.voiceMode);
        idleUntil(() -> mode.getText().length() > 0);
        assertEquals(fragment.getString(R.string.baby_voice_mode_one), mode.getText().toString());
        mode.performClick();
        idleUntil(() -> BabyVoiceArea.of(SERVER).playModeOf("BABY1") == 2);
        ListView voices = playList.requireView().findViewById(R.id.voiceList);
        idleUntil(() -> voices.getCount() == 2);
        voices.performItemClick(null, 1, 1);

        idleUntil(() -> camera.getBabyMusic().status == 1);
        assertEquals("8", camera.getBabyMusic().voiceId);
        // opened again, the play list reads the mode back from the cloud
        TextView modeAgain = openPlayList(name).requireView().findViewById(R.id.voiceMode);
        idleUntil(() -> modeAgain.getText().length() > 0);
        assertEquals(fragment.getString(R.string.baby_voice_mode_all), modeAgain.getText().toString());
    }

    private DialogFragment openPlayList(View name) {
        name.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("BabyVoicePlayListFragment");
    }

    @Test
    public void theLightSwitchReachesTheCameraAndTheCamerasNextStatusShowsIt() throws Exception {
        View lightSwitch = view.findViewById(R.id.lightSwitch);
        // the first status: humidity and temperature come scaled by 1000, the light off at 50 %
        idleUntil(() -> "50%".equals(text(R.id.lightValue)));
        assertEquals("45", text(R.id.humidValue));
        assertEquals("23", text(R.id.tempValue));
        assertFalse(lightSwitch.isSelected());

        lightSwitch.performClick();
        idleUntil(() -> camera.getBabyInfo().light_status == 1);
        assertEquals(1, camera.getBabyInfo().light_status);
        camera.setBabyLightBrightness(80);

        // The status polled next after a switch is dropped (it may predate the switch); the one
        // after it, 10 s later, shows the camera's state.
        waitUpTo(25_000, () -> "80%".equals(text(R.id.lightValue)));
        assertEquals("80%", text(R.id.lightValue));
        assertTrue(lightSwitch.isSelected());
        assertTrue(view.findViewById(R.id.lightIcon).isSelected());
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** BaseActivity's loading overlay covers the content beside the fragment's view. */
    private boolean loading() {
        return ((ViewGroup) host.get().findViewById(android.R.id.content)).getChildCount() > 1;
    }

    /**
     * Runs the main looper until done holds, for up to a minute, moving the looper's clock no
     * faster than real time: the music poll is a message the looper delays, the status poll a
     * java.util.Timer's every 10 s, and the camera answers on threads of its own within the
     * command's reply timeout, which the looper's clock counts.
     */
    private static void untilPolled(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void waitUpTo(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
