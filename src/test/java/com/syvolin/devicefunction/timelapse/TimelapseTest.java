/*
 * Runs three timelapse setting screens: the one in this package, the app's own, and the iot one.
 * Each test uses a fresh BaseActivity after putting an account and a device with a new uid on
 * SERVER and registering a StandInCamera for it. A picker opens when its row is clicked and closes
 * through confirmPicker, keeping its default wheels unless the test scrolls them. Results are read
 * from the screen's labels, the camera's settings and TimelapseArea's record for the uid. The main
 * looper is idled after clicks so that each dialog exists before it is looked up by tag.
 */
package com.syvolin.devicefunction.timelapse;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.syvolin.base.ui.BaseActivity;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.devicefunction.widget.WheelView;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.cloud.CloudServer;
import standin.cloud.TimelapseArea;

/**
 * A timelapse set up in the device-function screen: its durations chosen on the wheel pickers,
 * registered with the cloud (end time and video length), started and stopped on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelapseTest {
    /**
     * Static, so it keeps counting across test instances. Each test gets a new uid (LAPSE1,
     * LAPSE2, ...), and a camera registered earlier is never reused.
     */
    private static int run;

    @Test
    public void aTimelapseIsSetUpStartedAndStopped() throws Exception {
        String uid = "LAPSE" + (++run);
        StandInCamera camera = signInWithCamera(uid);

        FragmentManager fragments = host();
        // This screen is built directly, with its uid passed as the "uid" argument, while the
        // other two screens use newInstance.
        TimelapsedSettingFragment fragment = new TimelapsedSettingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        fragment.setArguments(arguments);
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();

        // the shoot and video durations: each picker confirmed at its preset wheels
        view.findViewById(R.id.llTimelapsedShootDuration).performClick();
        confirmPicker(fragments, "shootDurationDialog");
        view.findViewById(R.id.llTimelapsedVideoDuration).performClick();
        confirmPicker(fragments, "timelapsedDurationDialog");
        TextView video = view.findViewById(R.id.tvTimelapsedSelect);
        // Every non-digit is stripped from the video-length label, so "30s" gives 30. A label with
        // two number groups would join them, so "1m30s" gives 130. The cloud's interval must equal
        // this number.
        int seconds = Integer.parseInt(video.getText().toString().replaceAll("\\D", ""));

        view.findViewById(R.id.ivTimeLapsedEnable).performClick();
        // A positive time left on the camera shows the start reached it, and only then is the
        // cloud record read.
        idleUntil(() -> camera.getSettings().v1_lapse_left_time > 0);
        JSONObject timelapse = TimelapseArea.of(uid);
        assertTrue(timelapse.getBoolean("running"));
        assertEquals(seconds, timelapse.getInt("interval"));
        assertTrue(timelapse.getLong("end_time") > 0);
        // the camera's answer and the first poll of the time left come on the main looper
        for (int i = 0; i < 20 && !view.findViewById(R.id.ivTimeLapsedEnable).isSelected(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertTrue(view.findViewById(R.id.ivTimeLapsedEnable).isSelected());

        // stopping asks first; its right button stops the camera and ends it on the cloud
        view.findViewById(R.id.ivTimeLapsedEnable).performClick();
        // Idling lets the confirmation dialog opened by the click appear among the fragments.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Stays null if no SimpleDialogFragment is shown, and the click below then throws.
        SimpleDialogFragment confirm = null;
        for (Fragment shown : fragments.getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                confirm = (SimpleDialogFragment) shown;
            }
        }
        confirm.getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
        // optBoolean reads false when "running" is missing, so the wait also ends if the record
        // drops the key.
        idleUntil(() -> !TimelapseArea.of(uid).optBoolean("running"));
        assertEquals(0, camera.getSettings().v1_lapse_left_time);
        assertFalse(TimelapseArea.of(uid).getBoolean("running"));
    }

    @Test
    public void theShootDurationKeepsTenMinutesAtLeastAndSixHoursAtMost() throws Exception {
        String uid = "LAPSE" + (++run);
        signInWithCamera(uid);
        FragmentManager fragments = host();
        TimelapsedSettingFragment fragment = new TimelapsedSettingFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        fragment.setArguments(arguments);
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();
        TextView shoot = view.findViewById(R.id.tvShootTimeSelect);

        // 0 h 3 min: the minutes wheel turns on to 10
        List<WheelView> wheels = openShootPicker(view, fragments);
        // scroll moves by a relative count, so taking away getCurrentItem first puts the hours
        // wheel at 0 whatever its default. The minutes wheel is aimed at 3 the same way.
        wheels.get(0).scroll(-wheels.get(0).getCurrentItem(), 0);
        wheels.get(1).scroll(3 - wheels.get(1).getCurrentItem(), 0);
        assertEquals(10, wheels.get(1).getCurrentItem());
        confirmPicker(fragments, "shootDurationDialog");
        assertEquals("10min", shoot.getText().toString());

        // 6 h 1 min is refused and the 10 minutes stay
        wheels = openShootPicker(view, fragments);
        // Hours go to 6 by the same relative step, and 1 minute then takes the total past the
        // upper bound.
        wheels.get(0).scroll(6 - wheels.get(0).getCurrentItem(), 0);
        wheels.get(1).scroll(1 - wheels.get(1).getCurrentItem(), 0);
        confirmPicker(fragments, "shootDurationDialog");
        // The label still reads 10min, so the refused choice was never applied.
        assertEquals("10min", shoot.getText().toString());
    }

    /** The app's own timelapse screen, on the same picker, camera and cloud requests. */
    @Test
    public void theAppsTimelapseScreenStartsAndStopsTheTimelapse() throws Exception {
        String uid = "LAPSE" + (++run);
        StandInCamera camera = signInWithCamera(uid);
        FragmentManager fragments = host();
        // The full class name picks the app's screen over the same-named class in this package.
        Fragment fragment = com.dorvania.yicamera.fragment.TimelapsedSettingFragment.newInstance(uid);
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();

        view.findViewById(R.id.llTimelapsedShootDuration).performClick();
        confirmPicker(fragments, "shootDurationDialog");
        view.findViewById(R.id.llTimelapsedVideoDuration).performClick();
        confirmPicker(fragments, "timelapsedDurationDialog");
        // Both pickers were confirmed at their default wheels, and the shoot label then reads
        // 2h0min.
        assertEquals("2h0min", ((TextView) view.findViewById(R.id.tvShootTimeSelect)).getText().toString());
        view.findViewById(R.id.ivTimeLapsedEnable).performClick();
        idleUntil(() -> camera.getSettings().v1_lapse_left_time > 0);
        // With both pickers at their defaults, this screen sends an interval of 23 to the cloud.
        assertEquals(23, TimelapseArea.of(uid).getInt("interval"));
        // Here the wait is for the switch itself, not the timed looper loop of the first test.
        idleUntil(() -> view.findViewById(R.id.ivTimeLapsedEnable).isSelected());

        view.findViewById(R.id.ivTimeLapsedEnable).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Clicks the right button of every SimpleDialogFragment shown, so a confirmation is not
        // missed if more than one is open.
        for (Fragment shown : fragments.getFragments()) {
            if (shown instanceof SimpleDialogFragment) {
                ((SimpleDialogFragment) shown).getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
            }
        }
        idleUntil(() -> !TimelapseArea.of(uid).optBoolean("running"));
        assertEquals(0, camera.getSettings().v1_lapse_left_time);
    }

    /** The iot screen (day, hour and minute wheels) registers its timelapse and starts the camera. */
    @Test
    public void theIotTimelapseScreenStartsTheTimelapse() throws Exception {
        String uid = "LAPSE" + (++run);
        StandInCamera camera = signInWithCamera(uid);
        FragmentManager fragments = host();
        Fragment fragment = com.syvolin.devicefunction.timelapse.iot.TimelapsedSettingFragment.newInstance(uid);
        fragments.beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.requireView();

        view.findViewById(R.id.llTimelapsedShootDuration).performClick();
        confirmPicker(fragments, "shootDurationDialog");
        view.findViewById(R.id.llTimelapsedVideoDuration).performClick();
        confirmPicker(fragments, "timelapsedDurationDialog");
        view.findViewById(R.id.ivTimeLapsedEnable).performClick();
        idleUntil(() -> camera.getSettings().v1_lapse_left_time > 0);
        // Only the start is checked on this screen: the cloud record runs and the camera reports
        // time left.
        assertTrue(TimelapseArea.of(uid).getBoolean("running"));
    }

    /** Opened again, the iot screen's shoot picker starts at the duration chosen before. */
    @Test
    public void theIotScreenOpenedAgainKeepsTheChosenShootDuration() throws Exception {
        String uid = "LAPSE" + (++run);
        signInWithCamera(uid);
        FragmentManager fragments = host();
        Fragment first = com.syvolin.devicefunction.timelapse.iot.TimelapsedSettingFragment.newInstance(uid);
        fragments.beginTransaction().add(android.R.id.content, first).commitNow();
        first.requireView().findViewById(R.id.llTimelapsedShootDuration).performClick();
        confirmPicker(fragments, "shootDurationDialog");
        first.requireView().findViewById(R.id.llTimelapsedVideoDuration).performClick();
        confirmPicker(fragments, "timelapsedDurationDialog");
        // Removing the first screen means the second starts from a new fragment instance. The
        // 2h0min it shows must then come from state kept outside that instance.
        fragments.beginTransaction().remove(first).commitNow();

        Fragment again = com.syvolin.devicefunction.timelapse.iot.TimelapsedSettingFragment.newInstance(uid);
        fragments.beginTransaction().add(android.R.id.content, again).commitNow();
        View view = again.requireView();
        assertEquals("2h0min", ((TextView) view.findViewById(R.id.tvShootTimeSelect)).getText().toString());
        view.findViewById(R.id.llTimelapsedShootDuration).performClick();
        // The reopened picker is confirmed unchanged and the label stays 2h0min, so its wheels
        // opened at the stored duration.
        confirmPicker(fragments, "shootDurationDialog");
        assertEquals("2h0min", ((TextView) view.findViewById(R.id.tvShootTimeSelect)).getText().toString());
    }

    /** Signs in an account whose one stand-in camera has this uid; returns the camera. */
    private static StandInCamera signInWithCamera(String uid) throws Exception {
        // Each test adds the same account and attaches a device with its own uid to it.
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("nickName", "Porch")
                .put("password", "secret").put("deviceType", 3));
        StandInCamera camera = StandInCamera.register(uid, "secret");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // blockingFirst waits for the device list, so the screens find the uid once they are
        // built.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        return camera;
    }

    /** The fragments of a new screen, on which a test shows its own. */
    private static FragmentManager host() {
        // setup() takes the activity through create, start and resume, so fragments can be
        // committed to it at once.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return host.getSupportFragmentManager();
    }

    /**
     * Opens the shoot picker and returns its WheelViews in layout order. The tests take index 0 as
     * hours and index 1 as minutes.
     */
    private static List<WheelView> openShootPicker(View view, FragmentManager fragments) {
        view.findViewById(R.id.llTimelapsedShootDuration).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<WheelView> wheels = new ArrayList<>();
        collect(((DialogFragment) fragments.findFragmentByTag("shootDurationDialog")).requireView(), wheels);
        return wheels;
    }

    /**
     * Depth-first walk of the view tree. A WheelView is collected without looking inside it, and
     * views that are neither a WheelView nor a ViewGroup are skipped.
     */
    private static void collect(View view, List<WheelView> wheels) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /**
     * Idles first so the picker opened by the caller's click exists, confirms it with tvRight, and
     * idles again so the screen's labels update before the caller reads them. A missing tag makes
     * picker null and throws.
     */
    private static void confirmPicker(FragmentManager fragments, String tag) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) fragments.findFragmentByTag(tag);
        picker.requireView().findViewById(R.id.tvRight).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
