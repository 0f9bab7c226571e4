/*
 * Opens the camera's individual setting screens one at a time against a StandInCamera and the
 * server held by SERVER. Each test drives a screen's controls, checks the change on the camera,
 * the server or DeviceManager, and usually reopens the screen to see the value read back.
 * signedInWithACamera gives every test a fresh uid, a device on the account and a signed-in
 * session, and open adds that uid to whatever extras the test passes. Asynchronous work is waited
 * on with idleUntil, or with loops that advance the main looper's clock and sleep briefly so work
 * off the main thread can proceed.
 */
package com.dorvania.yicamera.activity.camera.setting;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraRecoedDurationActivity;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.view.LabelLayout;
import com.tutk.IOTC.SettingScreensArea;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.SettingsPageArea;

/**
 * The camera's own setting screens that the settings page and the player open, against
 * the stand-in camera and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {
    /** The app keeps one camera object per uid for the process, so each test has a camera of its own. */
    private static int run;
    /**
     * Set per test to "CAM16-" plus the run count, so the first test uses "CAM16-1" and the next
     * "CAM16-2".
     */
    private String uid;
    private StandInCamera camera;

    @Before
    public void signedInWithACamera() throws Exception {
        uid = "CAM16-" + (++run);
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("nickName", "Porch").put("password", "secret"));
        // The camera is registered with the same uid and password the server holds for the device,
        // so the app's connection reaches this camera.
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        // blockingFirst waits for the first emission, so DeviceManager knows the device before any
        // screen asks for it by uid.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) {
        // Copying the Intent keeps the test's extras; setClass then targets the screen, and the
        // uid is put last so it replaces any "uid" among the extras.
        Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen).putExtra("uid", uid);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs the work the screen posted during setup, so its first requests are under way
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SettingScreensArea area() {
        return camera.area(SettingScreensArea.class);
    }

    @Test
    public void aNewNameReachesTheCameraTheServerAndTheDeviceListAndAnEmptyOneIsRefused() throws Exception {
        CameraChangeNameActivity screen = open(CameraChangeNameActivity.class,
                new Intent().putExtra("did", uid).putExtra("CAMERA_SETTING_NAME_FROM", 1));
        EditText name = screen.findViewById(R.id.etCameraName);
        assertEquals("Porch", name.getText().toString());
        // A name of only spaces counts as empty: the camera_name_empty toast appears and the
        // screen stays open.
        name.setText("  ");
        screen.findViewById(R.id.btnSaveName).performClick();
        assertEquals(screen.getString(R.string.camera_name_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("Garden");
        screen.findViewById(R.id.btnSaveName).performClick();
        // Waits until the camera reports the new name; the screen must then finish with RESULT_OK,
        // DeviceManager must hold the name, and the last check reads it from the first entry of
        // the server's "data" array.
        idleUntil(() -> "Garden".equals(area().name()));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Garden", DeviceManager.getInstance().getDeviceByUid(uid).nickName);
        assertEquals("Garden", DeviceManager.getInstance().fetchDeviceJson().blockingFirst()
                .getJSONArray("data").getJSONObject(0).getString("nickName"));
    }

    @Test
    public void theCardsSizesShowAndFormattingEmptiesTheCamerasEvents() throws Exception {
        // Two events 100 000 ms apart give the format step something to erase, so eventCount must
        // fall from 2 to 0.
        camera.addEvent(1_700_000_000_000L, 60);
        camera.addEvent(1_700_000_100_000L, 60);
        // Sizes of 0 in the extras mean the sizes the screen shows must come from the camera, not
        // from the intent.
        CameraSDCardSettingActivity screen = open(CameraSDCardSettingActivity.class,
                new Intent().putExtra("sdTotalSize", 0).putExtra("sdFreeSize", 0).putExtra("sdUmoutSupport", true));
        idleUntil(() -> text(screen, R.id.tvSdFree).contains("19.5"));
        assertTrue(text(screen, R.id.tvSdTotal).contains("29.3"));

        screen.findViewById(R.id.btnSdFormat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is a SimpleDialogFragment and its right button confirms; if no dialog
        // is shown the loop clicks nothing and the next wait fails.
        for (Fragment shown : screen.getSupportFragmentManager().getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                ((SimpleDialogFragment) shown).getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
            }
        }
        // After formatting, the free size shown must equal the total shown before, 29.3.
        idleUntil(() -> text(screen, R.id.tvSdFree).contains("29.3"));
        assertEquals(0, camera.eventCount());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void aNewerFirmwareIsOfferedToItsCameraAloneAndTheUpgradeRunsUntilTheCameraReportsIt() throws Exception {
        // A second camera on the same account, with no newer firmware set for it, checks that the
        // firmware set for uid alone is offered only to that camera.
        String yard = uid + "-YARD";
        SERVER.addDevice("10001", new JSONObject().put("uid", yard).put("nickName", "Yard").put("password", "secret"));
        StandInCamera.register(yard, "secret");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        SettingsPageArea.setNewestFirmware(uid, "2.2.0");
        CameraUpgradeActivity other = Robolectric.buildActivity(CameraUpgradeActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), CameraUpgradeActivity.class).putExtra("uid", yard)).setup().get();
        idleUntil(() -> text(other, R.id.tvNewVersion).equals(other.getString(R.string.upgrade_latest)));
        assertEquals(View.GONE, other.findViewById(R.id.btnUpgrade).getVisibility());

        CameraUpgradeActivity screen = open(CameraUpgradeActivity.class, new Intent());
        idleUntil(() -> screen.findViewById(R.id.btnUpgrade).getVisibility() == View.VISIBLE);
        assertTrue(text(screen, R.id.tvCurrentVersion).contains("2.1.0"));
        assertTrue(text(screen, R.id.tvNewVersion).contains("2.2.0"));

        screen.findViewById(R.id.btnUpgrade).performClick();
        // Each turn advances the looper clock one second and sleeps 10 ms of real time, for up to
        // 300 turns, stopping as soon as the current version shows 2.2.0.
        for (int i = 0; i < 300 && !text(screen, R.id.tvCurrentVersion).contains("2.2.0"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        assertTrue(text(screen, R.id.tvCurrentVersion).contains("2.2.0"));
        assertTrue(text(screen, R.id.tvUpgradeProgress).contains("100"));
        // The new version must also reach DeviceManager's record of the device, not only the
        // screen.
        assertEquals("2.2.0", DeviceManager.getInstance().getDeviceByUid(uid).firmwareVersion);
    }

    @Test
    public void closingThePageDuringTheUpgradeStopsAskingItsProgress() throws Exception {
        SettingsPageArea.setNewestFirmware(uid, "2.2.0");
        ActivityController<CameraUpgradeActivity> page = Robolectric.buildActivity(CameraUpgradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraUpgradeActivity.class).putExtra("uid", uid)).setup();
        CameraUpgradeActivity screen = page.get();
        idleUntil(() -> screen.findViewById(R.id.btnUpgrade).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.btnUpgrade).performClick();
        // Advancing 100 ms before each check lets the progress polling run until the screen shows
        // 25.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(screen, R.id.tvUpgradeProgress).contains("25");
        });

        // the next question goes out, and the page closes before its answer is read
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the activity is destroyed, the loop lets ten more seconds of looper time pass, and
        // DeviceManager must still hold 2.1.0.
        page.pause().stop().destroy();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("2.1.0", DeviceManager.getInstance().getDeviceByUid(uid).firmwareVersion);
    }

    @Test
    public void pincodePowerNetworkGestureAndRecordLengthAreSetAndReadBackOnTheCamera() throws Exception {
        // "setPincode" and "checkPincode" open the same screen in its two modes.
        CameraPincodeSettingActivity set = open(CameraPincodeSettingActivity.class, new Intent().putExtra("pincodeType", "setPincode"));
        ((EditText) set.findViewById(R.id.etPincode)).setText("1234");
        set.findViewById(R.id.btnPincodeOk).performClick();
        idleUntil(set::isFinishing);
        assertEquals("1234", area().pincode());
        CameraPincodeSettingActivity check = open(CameraPincodeSettingActivity.class, new Intent().putExtra("pincodeType", "checkPincode"));
        ((EditText) check.findViewById(R.id.etPincode)).setText("4321");
        check.findViewById(R.id.btnPincodeOk).performClick();
        // A wrong pincode keeps the screen open with the pincode_wrong hint; the right one then
        // finishes it with RESULT_OK.
        idleUntil(() -> text(check, R.id.tvPincodeHint).equals(check.getString(R.string.pincode_wrong)));
        ((EditText) check.findViewById(R.id.etPincode)).setText("1234");
        check.findViewById(R.id.btnPincodeOk).performClick();
        idleUntil(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // The screen first shows the camera's mode as performance; choosing saving must set
        // powerMode 3 on the camera, and a reopened screen must have saving checked.
        CameraPowerManageActivity power = open(CameraPowerManageActivity.class, new Intent());
        idleUntil(() -> ((RadioButton) power.findViewById(R.id.rbPowerPerformance)).isChecked());
        power.findViewById(R.id.rbPowerSaving).performClick();
        idleUntil(() -> area().powerMode() == 3);
        CameraPowerManageActivity powerAgain = open(CameraPowerManageActivity.class, new Intent());
        idleUntil(() -> ((RadioButton) powerAgain.findViewById(R.id.rbPowerSaving)).isChecked());

        CameraNetworkInfoActivity network = open(CameraNetworkInfoActivity.class, new Intent());
        idleUntil(() -> text(network, R.id.tvNetworkSsid).contains("HomeNet"));
        assertTrue(text(network, R.id.tvNetworkIp).contains("192.168.1.20"));

        CameraIntelligentGestureActivity gesture = open(CameraIntelligentGestureActivity.class, new Intent());
        ((LabelLayout) gesture.findViewById(R.id.llGesture)).getIndicatorView().performClick();
        idleUntil(() -> camera.getSettings().v2_extend_gesture_mode == 2);

        // The radio buttons use the duration itself as their view id, so findViewById(6) is the
        // button for the 6 passed in the extra.
        CameraRecoedDurationActivity duration = open(CameraRecoedDurationActivity.class, new Intent().putExtra("RECORD_DURATION_KEY", 6));
        idleUntil(() -> ((RadioButton) duration.findViewById(6)).isChecked());
        // Choosing 30 finishes the screen, and both the camera and the result intent must then
        // carry 30.
        duration.findViewById(30).performClick();
        idleUntil(duration::isFinishing);
        assertEquals(30, area().recordDuration());
        assertEquals(30, shadowOf(duration).getResultIntent().getIntExtra("RECORD_DURATION_KEY", 0));
        // Opened without RECORD_DURATION_KEY, the screen must still check 30, which it reads back
        // from the camera.
        CameraRecoedDurationActivity durationAgain = open(CameraRecoedDurationActivity.class, new Intent());
        idleUntil(() -> ((RadioButton) durationAgain.findViewById(30)).isChecked());
    }
}
