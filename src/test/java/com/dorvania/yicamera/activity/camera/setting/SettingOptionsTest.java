/*
 * Opens the infrared, lens-correction and time-zone option screens for a camera in ann's account,
 * clicks one row of each option list and checks where the pick lands: on the StandInCamera's
 * settings, in the result the screen finishes with, or in the row it marks as selected. Each test
 * first signs ann in and loads her device list, because the screens get only the uid and look the
 * device up by it.
 */
package com.dorvania.yicamera.activity.camera.setting;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The option pages the camera's settings page opens: a choice is set on the stand-in camera, or
 * handed back to the settings page under the keys it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingOptionsTest {
    /** The app keeps one camera object per uid for the process, so each test has a camera of its own. */
    private static int run;
    private String uid;
    private StandInCamera camera;

    @Before
    public void signedInWithACamera() throws Exception {
        // Bumped before the uid is built, so the tests get OPT1, OPT2 and so on.
        run++;
        uid = "OPT" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // The "10001" here is the account id given to addAccount, which puts the device in ann's
        // list; the deviceId is built from the uid, so it is unique per test as well.
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("deviceId", "did-" + uid)
                .put("nickName", "Porch").put("password", "secret"));
        // Registered under the same uid and password as the cloud device, so the tests can read
        // through getSettings what the app set on it.
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        // Waits for the device list to arrive, so the screens below find the device by uid.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uid", uid);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs what setup posted to the main looper, so the screen has loaded before the test
        // clicks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Clicks the option row at a zero-based index of the llOptions list; index 2 is the third row.
     */
    private static void choose(Activity screen, int index) {
        ((ViewGroup) screen.findViewById(R.id.llOptions)).getChildAt(index).performClick();
    }

    @Test
    public void nightVisionIsSetOnTheCameraBeforeItIsHandedBack() throws Exception {
        CameraInfraredSettingActivity screen = open(CameraInfraredSettingActivity.class);
        choose(screen, 2);
        // Waiting for the screen to finish lets the camera check below see the new mode: the third
        // row is expected as mode 3, both on the camera and as the InfraredID extra.
        idleUntil(screen::isFinishing);
        assertEquals(3, camera.getSettings().day_night_mode);
        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("InfraredID", -1));
    }

    @Test
    public void distortionCorrectionShowsWhatTheCameraTook() throws Exception {
        CameraLdcPercentActivity screen = open(CameraLdcPercentActivity.class);
        choose(screen, 3);
        // Two waits: first for the camera to take 75 from the fourth row, then for the screen to
        // mark that same row as selected.
        idleUntil(() -> camera.getSettings().ldc_mode == 75);
        idleUntil(() -> ((ViewGroup) screen.findViewById(R.id.llOptions)).getChildAt(3).isSelected());
    }

    @Test
    public void timeZoneIsHandedBackWithItsOffsetAndName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraTimeZoneActivity.class).putExtra("uid", uid);
        CameraTimeZoneActivity screen = Robolectric.buildActivity(CameraTimeZoneActivity.class, intent).setup().get();
        // No looper idling here: the pick is handed back at once, so the screen is already
        // finishing right after the click, and the fifth row is expected to be New York's zone at
        // UTC-05:00.
        choose(screen, 4);
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("America/New_York", result.getStringExtra("TimeZoneID"));
        assertEquals("UTC-05:00", result.getStringExtra("TimeZoneOffset"));
        assertEquals("Eastern Time", result.getStringExtra("TimeZoneName"));
    }
}
