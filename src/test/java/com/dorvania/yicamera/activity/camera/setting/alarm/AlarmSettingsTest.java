/*
 * Covers the alarm screens of a camera in ann's account: the alert notify screen, the pickers it
 * opens for frequency, alert period, custom schedule and motion region, plus the detect-area and
 * warning screens. Values flow from a click or a handed-back result into the StandInCamera's
 * settings or the cloud areas HomeSceneArea and DeviceSettingsArea. Each test then opens a fresh
 * instance and checks that the stored value is shown again. Robolectric neither starts nor returns
 * from activities on its own, so follow builds the activity that the last one started and returnTo
 * hands its result back; they must be called in the order the screens were opened and closed.
 */
package com.dorvania.yicamera.activity.camera.setting.alarm;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.base.CameraFactory;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.view.DetectAreaView;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.DeviceSettingsArea;
import standin.cloud.HomeSceneArea;

/**
 * The alarm settings of a signed-in account's camera, against the stand-in camera and the cloud
 * stand-in: each change reaches them and is shown again when the screen is opened anew.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
    /** The app keeps one camera object per uid for the process, so each test has a camera of its own. */
    private static int run;
    private String uid;
    private StandInCamera camera;

    @Before
    public void signedInWithACamera() throws Exception {
        // Gives ALARM1, ALARM2 and so on, one uid per test.
        run++;
        uid = "ALARM" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // The deviceId is "did-" + uid, which is the key the cloud's alert switches are read by
        // below.
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("deviceId", "did-" + uid)
                .put("nickName", "Porch").put("password", "secret").put("configName", "y25"));
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        // Copies the given extras into a new intent aimed at the screen class and then adds the
        // uid, so callers pass only the extras of their own screen.
        Intent intent = new Intent(extras).setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent.putExtra("uid", uid)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static String description(Activity activity, int row) {
        // Reads the right-hand text of a LabelLayout row, where these screens show a setting's
        // current value.
        return ((TextView) ((LabelLayout) activity.findViewById(row)).getDescriptionView()).getText().toString();
    }

    @Test
    public void notifyChangesReachTheCameraAndTheCloudAndAreReadBack() throws Exception {
        CameraAlarmNotifyActivity screen = open(CameraAlarmNotifyActivity.class, new Intent());
        // Waits until the alert switches have loaded with videoFlag "1", which the motion switch
        // below shows as checked.
        idleUntil(() -> "1".equals(screen.alertSwitchInfo.videoFlag));
        zjSwitch motion = (zjSwitch) ((LabelLayout) screen.findViewById(R.id.llMovingDetect)).getIndicatorView();
        assertTrue(motion.isChecked());

        // Motion alerts off: the alert switches on the server.
        screen.findViewById(R.id.llMovingDetect).performClick();
        // The server copy changes asynchronously, so the test waits for it, while the switch is
        // already unchecked.
        idleUntil(() -> "0".equals(HomeSceneArea.alertSwitchOf("did-" + uid).optString("videoFlag")));
        assertFalse(motion.isChecked());

        // The sensitivity screen's pick (low) goes to the camera.
        screen.onActivityResult(2013, Activity.RESULT_OK, new Intent().putExtra("AlarmSensitivityID", 2));
        idleUntil(() -> screen.getString(R.string.low).equals(description(screen, R.id.llAlarmSensitivity)));
        // The value 2 reaches the camera as alarm_sensitivity 2 and is shown with the low label.
        assertEquals(2, camera.getSettings().alarm_sensitivity);
        assertEquals(screen.getString(R.string.low), description(screen, R.id.llAlarmSensitivity));

        // A period from 20:00 to 08:00 the next morning: the end before the start is kept as it is.
        screen.onActivityResult(2015, Activity.RESULT_OK, new Intent().putExtra("alertFlag", "2")
                .putExtra("alertStartTime", 20).putExtra("alertEndTime", 8));
        // The label is set at once from the result, while the cloud write comes later, which is
        // why only the server values are waited for.
        assertEquals("20:00-08:00", description(screen, R.id.llAlarmTime));
        idleUntil(() -> HomeSceneArea.alertSwitchOf("did-" + uid).optInt("endTime") == 8);
        assertEquals(20, HomeSceneArea.alertSwitchOf("did-" + uid).optInt("startTime"));

        // A new instance holds no state from the first one, so what it shows comes from what was
        // stored: motion off, low sensitivity and the overnight period.
        CameraAlarmNotifyActivity again = open(CameraAlarmNotifyActivity.class, new Intent());
        idleUntil(() -> "0".equals(again.alertSwitchInfo.videoFlag)
                && again.getString(R.string.low).equals(description(again, R.id.llAlarmSensitivity)));
        assertFalse(((zjSwitch) ((LabelLayout) again.findViewById(R.id.llMovingDetect)).getIndicatorView()).isChecked());
        assertEquals("20:00-08:00", description(again, R.id.llAlarmTime));
        assertEquals(again.getString(R.string.low), description(again, R.id.llAlarmSensitivity));
    }

    /** Opens the screen that screen started last, as Android would. */
    private static <T extends Activity> T follow(Activity screen, Class<T> next) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; the class check fails the test if the click opened a different
        // screen.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(next, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands the result that screen finished with to the activity that started it. */
    private static void returnTo(Activity caller, Activity screen) {
        // Passing the intent that started screen lets Robolectric match the result to the request
        // code that caller used, so caller's onActivityResult sees the same code it would on a
        // device.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void frequencyLevelIsPickedOnTheLevelSliderAndReadBack() throws Exception {
        CameraAlarmNotifyActivity screen = open(CameraAlarmNotifyActivity.class, new Intent());
        // The frequency row starts at high, which the picker shows as slider progress 100.
        idleUntil(() -> screen.getString(R.string.high).equals(description(screen, R.id.llAlarmFrequency)));
        screen.findViewById(R.id.llAlarmFrequency).performClick();
        CameraAlarmFrequencyActivity picker = follow(screen, CameraAlarmFrequencyActivity.class);
        SeekBar slider = picker.findViewById(R.id.frequencySeekBar);
        assertEquals(100, slider.getProgress());
        slider.setProgress(40);
        // Calling the release callback by hand is what makes the slider snap: 40 is moved to 50.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(50, slider.getProgress());
        // Going back finishes the picker with its result, which returnTo then delivers.
        picker.onBackPressed();
        returnTo(screen, picker);
        // Progress 50 comes back as middle and is stored on the server as frequency 1; the -1
        // default means a missing key never ends the wait.
        idleUntil(() -> HomeSceneArea.alertSwitchOf("did-" + uid).optInt("frequency", -1) == 1);
        assertEquals(screen.getString(R.string.middle), description(screen, R.id.llAlarmFrequency));

        CameraAlarmNotifyActivity again = open(CameraAlarmNotifyActivity.class, new Intent());
        idleUntil(() -> again.getString(R.string.middle).equals(description(again, R.id.llAlarmFrequency)));
    }

    @Test
    public void alertPeriodAndActivityZoneAreSetAndShownAgain() throws Exception {
        CameraAlarmNotifyActivity screen = open(CameraAlarmNotifyActivity.class, new Intent());
        // Both the region row and the loaded videoFlag are awaited, because the region row is
        // clicked below.
        idleUntil(() -> screen.findViewById(R.id.llAlarmRegion).getVisibility() == View.VISIBLE
                && "1".equals(screen.alertSwitchInfo.videoFlag));
        // The period: a custom schedule from 20:00 to 06:00.
        screen.findViewById(R.id.llAlarmTime).performClick();
        CameraAlarmInternationalTimeSettingActiivty period = follow(screen, CameraAlarmInternationalTimeSettingActiivty.class);
        // Choosing the custom option opens the schedule screen straight away.
        period.findViewById(R.id.rbAlertCustom).performClick();
        CameraAlarmCustomizeActivity schedule = follow(period, CameraAlarmCustomizeActivity.class);
        ((NumberPicker) schedule.findViewById(R.id.npStartHour)).setValue(20);
        ((NumberPicker) schedule.findViewById(R.id.npEndHour)).setValue(6);
        // Saving finishes the schedule screen with hours 20 to 6, a period that crosses midnight.
        schedule.findViewById(R.id.btnSave).performClick();
        // Results go back innermost first: the period screen gets the schedule, and only then is
        // its own result handed to the notify screen.
        returnTo(period, schedule);
        returnTo(screen, period);
        // The custom period is stored on the server as alertFlag "3" and shown with the customized
        // label.
        idleUntil(() -> "3".equals(HomeSceneArea.alertSwitchOf("did-" + uid).optString("alertFlag")));
        assertEquals(screen.getString(R.string.cameraSetting_alert_period_customized), description(screen, R.id.llAlarmTime));
        // The zone: its switch opens the zone editor, whose zone goes to the camera.
        screen.findViewById(R.id.llAlarmRegion).performClick();
        CameraAlarmRegionActivity zone = follow(screen, CameraAlarmRegionActivity.class);
        // A zone not yet edited has its right slider at 1280.
        assertEquals(1280, ((SeekBar) zone.findViewById(R.id.sbRegionRight)).getProgress());
        ((SeekBar) zone.findViewById(R.id.sbRegionLeft)).setProgress(320);
        ((SeekBar) zone.findViewById(R.id.sbRegionBottom)).setProgress(360);
        // The left and bottom edges were moved to 320 and 360 before saving.
        zone.findViewById(R.id.btnRegionSave).performClick();
        // The editor finishes asynchronously after saving, so the test waits before taking its
        // result.
        idleUntil(zone::isFinishing);
        returnTo(screen, zone);
        // Once the zone is handed back, the notify screen shows the region setting row, which is
        // also the way back into the editor.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llAlarmRegionSetting).getVisibility());

        CameraAlarmNotifyActivity again = open(CameraAlarmNotifyActivity.class, new Intent());
        idleUntil(() -> again.findViewById(R.id.llAlarmRegionSetting).getVisibility() == View.VISIBLE
                && again.getString(R.string.cameraSetting_alert_period_customized).equals(description(again, R.id.llAlarmTime)));
        again.findViewById(R.id.llAlarmRegionSetting).performClick();
        // Opened from the new instance, the editor starts from the saved edges instead of the
        // defaults.
        CameraAlarmRegionActivity zoneAgain = follow(again, CameraAlarmRegionActivity.class);
        assertEquals(320, ((SeekBar) zoneAgain.findViewById(R.id.sbRegionLeft)).getProgress());
        assertEquals(360, ((SeekBar) zoneAgain.findViewById(R.id.sbRegionBottom)).getProgress());
        again.findViewById(R.id.llAlarmTime).performClick();
        CameraAlarmInternationalTimeSettingActiivty periodAgain = follow(again, CameraAlarmInternationalTimeSettingActiivty.class);
        // The period screen reopens with custom checked, and clicking it again opens the schedule
        // at the saved start hour 20.
        assertTrue(((RadioButton) periodAgain.findViewById(R.id.rbAlertCustom)).isChecked());
        periodAgain.findViewById(R.id.rbAlertCustom).performClick();
        assertEquals(20, ((NumberPicker) follow(periodAgain, CameraAlarmCustomizeActivity.class).findViewById(R.id.npStartHour)).getValue());
    }

    @Test
    public void frequencyPickedOnTheSliderIsHandedBackInSeconds() throws Exception {
        CameraAlarmFrequencyActivity screen = open(CameraAlarmFrequencyActivity.class,
                new Intent().putExtra("AlarmFrequencyID", 180));
        SeekBar slider = screen.findViewById(R.id.frequencySeekBar);
        // 180 seconds opens at progress 50 and reads 3 minutes.
        assertEquals(50, slider.getProgress());
        assertEquals("3" + screen.getString(R.string.system_time_minute), ((TextView) screen.findViewById(R.id.tvvipValue)).getText().toString());

        // Released at 90: snaps to the end, 5 minutes.
        slider.setProgress(90);
        ((SeekBar.OnSeekBarChangeListener) screen.getSupportFragmentManager().findFragmentById(R.id.content)).onStopTrackingTouch(slider);
        assertEquals(100, slider.getProgress());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Going back hands progress 100 back as 300 seconds.
        assertEquals(300, shadowOf(screen).getResultIntent().getIntExtra("AlarmFrequencyID", 0));
    }

    @Test
    public void durationSliderIsOffForAUserWithoutTheService() throws Exception {
        CameraAlarmTimeActivity screen = open(CameraAlarmTimeActivity.class, new Intent().putExtra("AlarmDurationID", 6));
        // For this account the slider is disabled, and backing out hands back RESULT_CANCELED with
        // no value.
        assertFalse(screen.findViewById(R.id.senseSeekBar).isEnabled());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** The area screen is opened from the alarm settings, whose camera is connected by then. */
    @Test
    public void detectAreasReachTheCameraAndAreReadBack() throws Exception {
        // Gets the app's camera object for this uid from CameraFactory and connects it, waiting
        // for isConnected before the area screen opens.
        AntsCamera connected = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid(uid).toP2PDevice());
        connected.connect();
        idleUntil(connected::isConnected);
        CameraDetectAreaActivity screen = open(CameraDetectAreaActivity.class, new Intent());
        // With no area selected, the no-selection tip is shown once the screen has loaded.
        idleUntil(() -> screen.findViewById(R.id.selectNoTip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectNoTip).getVisibility());
        ((DetectAreaView) screen.findViewById(R.id.vDetectArea)).toggleArea(1);
        assertEquals(View.GONE, screen.findViewById(R.id.selectNoTip).getVisibility());
        SeekBar sensitivity = screen.findViewById(R.id.seekBar);
        sensitivity.setProgress(3);
        // The release callback sends sensitivity 3; idling runs that write before a new instance
        // reads it back.
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        CameraDetectAreaActivity again = open(CameraDetectAreaActivity.class, new Intent());
        SeekBar readBack = again.findViewById(R.id.seekBar);
        // The new instance reads the stored sensitivity and area, so the tip stays hidden.
        idleUntil(() -> readBack.getProgress() == 3);
        assertEquals(3, readBack.getProgress());
        assertEquals(View.GONE, again.findViewById(R.id.selectNoTip).getVisibility());
    }

    @Test
    public void closingTheWarningTellsTheCloudAndLeaves() throws Exception {
        DeviceWarningActivity screen = open(DeviceWarningActivity.class, new Intent().putExtra("alarmId", "A7"));
        // Closing the alert sends the alarmId "A7" from the extras to the cloud, and the screen
        // finishes afterwards.
        screen.findViewById(R.id.llCloseAlert).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(List.of("A7"), DeviceSettingsArea.getClosedWarnings());
    }
}
