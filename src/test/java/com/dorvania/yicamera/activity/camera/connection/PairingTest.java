package com.dorvania.yicamera.activity.camera.connection;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dorvania.yicamera.activity.camera.doorbell.preconnect.RemoveBatteryActivity;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.pairing.CameraModelConfig;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;

import standin.cloud.BindArea;
import standin.cloud.CloudServer;

/** Adding a camera or the doorbell, from the type list to the bound camera in the device list. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // Two cameras are already listed, so a newly bound one is the third.
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM0001").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM0002").put("nickName", "Hall"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // Blocks until the device list has loaded, so later counts start from these two.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    /** The Wi-Fi step as the voice-prompt step opens it: the QR code, then the result screen's intent. */
    private static Intent wifiStep() throws Exception {
        // Built without an intent; only its form and buttons are used.
        ConfigWifiActivity wifi = Robolectric.buildActivity(ConfigWifiActivity.class).setup().get();
        ((EditText) wifi.findViewById(R.id.etWifiName)).setText("home");
        ((EditText) wifi.findViewById(R.id.etWifiPassword)).setText("secret-wifi");
        // Generating the QR code comes first; Next is tapped only once the code image is visible.
        wifi.findViewById(R.id.btnWifiQRCode).performClick();
        idleUntil(() -> wifi.findViewById(R.id.ivWifiQRCode).getVisibility() == View.VISIBLE);
        wifi.findViewById(R.id.btnWifiNext).performClick();
        // The result screen's intent must carry a bind key, which is asserted before it is
        // returned.
        Intent result = shadowOf(wifi).getNextStartedActivity();
        assertNotNull(result.getStringExtra("bindkey"));
        return result;
    }

    /** Taps the model named name on the type list, the left or the right one of its row. */
    public static void tapModel(CameraTypeSelectActivity types, int name) {
        // The list is laid out 20000 px tall so that every row is created and can be searched, not
        // just the first screenful.
        RecyclerView list = types.findViewById(R.id.rvCameraType);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row holds two models, one in each half, and both halves are checked.
            for (int half : new int[]{R.id.llDeviceType, R.id.llPairedDeviceType}) {
                View model = list.getChildAt(i).findViewById(half);
                // Matches a visible half whose label equals the wanted string; contentEquals
                // compares the view's CharSequence text.
                if (model != null && model.getVisibility() == View.VISIBLE
                        && types.getString(name).contentEquals(((TextView) model.findViewById(R.id.tvDeviceType)).getText())) {
                    model.performClick();
                    return;
                }
            }
        }
        // Fails the test when no visible model carries the label.
        throw new AssertionError("not on the type list: " + types.getString(name));
    }

    @Test
    public void aChosenTypeLeadsToTheSetUpAndTheBoundCameraIsTheThird() throws Exception {
        CameraTypeSelectActivity types = Robolectric.buildActivity(CameraTypeSelectActivity.class).setup().get();
        tapModel(types, R.string.system_name_H30);
        // Tapping H30 set the model to "h30" before PreConnectActivity starts.
        assertEquals("h30", CameraModelConfig.model);
        assertEquals(PreConnectActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());

        BindArea.cameraWillBind("10001", new JSONObject().put("uid", "CAM0003").put("nickName", "Yard"), 1);
        ConnectionForBarcodeActivity result = Robolectric.buildActivity(ConnectionForBarcodeActivity.class, wifiStep())
                .setup().get();
        // Moves the clock 2 s so the result screen's delayed work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits for both the success panel and the refreshed device list holding CAM0003.
        idleUntil(() -> result.findViewById(R.id.rlCameraSuccess).getVisibility() == View.VISIBLE
                && DeviceManager.getInstance().getDeviceByUid("CAM0003") != null);
        assertEquals(View.VISIBLE, result.findViewById(R.id.rlCameraSuccess).getVisibility());
        // Three devices: the two from setup plus the newly bound one.
        assertEquals(3, DeviceManager.getInstance().getDeviceListCopy().size());
    }

    @Test
    public void aBindThatTimesOutLeadsToTheDiagnosisAndItsSolution() throws Exception {
        // The model is set directly, skipping the type list.
        CameraModelConfig.model = "yunyi.camera.y20";
        // the failure is reported with the phone's Wi-Fi as its last scan saw it (none here)
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(new ArrayList<>());
        ConnectionForBarcodeActivity result = Robolectric.buildActivity(ConnectionForBarcodeActivity.class, wifiStep())
                .setup().get();
        // The keys are expired once the result screen is up, so its polls never see a bind and it
        // ends in the failure state.
        BindArea.expireKeys();
        Button next = result.findViewById(R.id.next);
        // the key is polled again after the retry delay the server asked for (1 s)
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return next.getVisibility() == View.VISIBLE;
        });
        // On failure the Next button is labelled with the reset text.
        assertEquals(result.getString(R.string.system_reset), next.getText().toString());

        result.findViewById(R.id.problemDiagnosis).performClick();
        Intent diagnosis = shadowOf(result).getNextStartedActivity();
        BindDiagnosisActivity causes = Robolectric.buildActivity(BindDiagnosisActivity.class, diagnosis).setup().get();
        causes.findViewById(R.id.diagnosis_timeout).performClick();
        Intent solution = shadowOf(causes).getNextStartedActivity();
        // The timeout cause opens the solution screen with diagnosisType "2", which selects the
        // signal-problem description.
        assertEquals("2", solution.getStringExtra("diagnosisType"));
        ProposalSolutionActivity proposal = Robolectric.buildActivity(ProposalSolutionActivity.class, solution).setup().get();
        assertEquals(proposal.getString(R.string.paring_failed_signal),
                ((android.widget.TextView) proposal.findViewById(R.id.tv_diagnosis_description)).getText().toString());
    }

    @Test
    public void theDoorbellFromTheTypeListGoesThroughItsPagesIsBoundListedAndLedToItsPostConnectSteps() throws Exception {
        // Home stays built so the flow can return to it and show the device list.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.ivAddCameraBlue).performClick();
        CameraTypeSelectActivity types = Robolectric.buildActivity(CameraTypeSelectActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // Paused while the pairing screens are in front, and resumed when the flow returns home.
        home.pause();
        // the doorbell is the right-hand model of its row
        tapModel(types, R.string.system_name_D201);
        assertEquals("d201", CameraModelConfig.model);
        PreConnectDoorbellActivity doorbell = Robolectric.buildActivity(PreConnectDoorbellActivity.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ViewPager2 pager = doorbell.findViewById(R.id.preConnectDoorbellViewPager);
        // Three next() calls move the pager from page 0 to page 3, the check-for-power page.
        for (int page = 0; page < 3; page++) {
            doorbell.next();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(doorbell.getString(R.string.title_check_for_power), doorbell.getTitle().toString());
        // removeBattery starts RemoveBatteryActivity; the pager stays on its last page.
        doorbell.removeBattery();
        assertEquals(RemoveBatteryActivity.class.getName(),
                shadowOf(doorbell).getNextStartedActivity().getComponent().getClassName());
        // next() on the last page starts the voice-prompt screen and finishes the doorbell screen.
        doorbell.next();
        assertEquals(WaitConnectionActivity.class.getName(),
                shadowOf(doorbell).getNextStartedActivity().getComponent().getClassName());
        assertTrue(doorbell.isFinishing());

        BindArea.cameraWillBind("10001", new JSONObject().put("uid", "DOOR0001").put("configName", "d201")
                .put("nickName", "Front door"), 1);
        ConnectionForBarcodeActivity result = Robolectric.buildActivity(ConnectionForBarcodeActivity.class, wifiStep())
                .setup().get();
        // a doorbell's success page shows 5 s after the bind
        idleUntil(() -> {
            // Each pass moves the clock 1 s until both the success page and the listed doorbell
            // appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return result.findViewById(R.id.rlCameraSuccess).getVisibility() == View.VISIBLE
                    && DeviceManager.getInstance().getDeviceByUid("DOOR0001") != null;
        });
        result.findViewById(com.yitechnology.kamihome.R.id.next).performClick();
        // A doorbell's Next leads to its post-connect steps rather than back home.
        assertEquals(PostConnectDoorbellActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        // back on the home tab (PostConnectDoorbellActivityTest: its steps end there), the doorbell is listed
        home.resume();
        RecyclerView list = home.get().findViewById(R.id.rvDeviceList);
        idleUntil(() -> {
            // Each pass measures and lays out the list again, so rows added since the last pass
            // are created before they are searched for "Front door".
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tvName);
                if (name != null && "Front door".contentEquals(name.getText())) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Location is on and its permission is granted from the prompt: the Wi-Fi step opens once. */
    @Test
    public void aLocationGrantFromThePromptOpensTheWifiStepOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The GPS provider is enabled so location counts as on.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CameraModelConfig.model = "y25";
        ActivityController<WaitConnectionActivity> wait = Robolectric.buildActivity(WaitConnectionActivity.class).setup();
        // The tap shows a dialog, whose right button is tapped for each SimpleDialogFragment
        // found.
        wait.get().findViewById(R.id.btnResetSucess).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment shown : wait.get().getSupportFragmentManager().getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                ((SimpleDialogFragment) shown).getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
            }
        }
        // the system's prompt covers the screen, and its grant arrives before the screen resumes
        wait.pause();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf((Application) app).grantPermissions(location);
        // The grant is delivered directly, with request code 110, while the screen is paused, as
        // happens when the system prompt covers it.
        wait.get().onRequestPermissionsResult(110, location,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        wait.resume();
        int wifiSteps = 0;
        // Drains every started intent and counts those for ConfigWifiActivity; the grant and the
        // resume together must open it exactly once.
        for (Intent started; (started = shadowOf(wait.get()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && ConfigWifiActivity.class.getName().equals(started.getComponent().getClassName())) {
                wifiSteps++;
            }
        }
        assertEquals(1, wifiSteps);
    }
}
