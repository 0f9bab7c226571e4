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
        run++;
        uid = "ALARM" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("deviceId", "did-" + uid)
                .put("nickName", "Porch").put("password", "secret"));
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private <T extends Activity> T open(Class<T> screen, Intent extras) throws Exception {
        Intent intent = new Intent(extras).setClass(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        T activity = Robolectric.buildActivity(screen, intent.putExtra("uid", uid)).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static String description(Activity activity, int row) {
        return ((TextView) ((LabelLayout) activity.findViewById(row)).getDescriptionView()).getText().toString();
    }

    @Test
    public void notifyChangesReachTheCameraAndTheCloudAndAreReadBack() throws Exception {
        CameraAlarmNotifyActivity screen = open(CameraAlarmNotifyActivity.class, new Intent());
        idleUntil(() -> "1".equals(screen.alertSwitchInfo.videoFlag));
        zjSwitch motion = (zjSwitch) ((LabelLayout) screen.findViewById(R.id.llMovingDetect)).getIndicatorView();
        assertTrue(motion.isChecked());

        // Motion alerts off: the alert switches on the server.
        screen.findViewById(R.id.llMovingDetect).performClick();
        idleUntil(() -> "0".equals(HomeSceneArea.alertSwitchOf("did-" + uid).optString("videoFlag")));
        assertFalse(motion.isChecked());

        // The sensitivity screen's pick (low) goes to the camera.
        screen.onActivityResult(2013, Activity.RESULT_OK, new Intent().putExtra("AlarmSensitivityID", 2));
        idleUntil(() -> screen.getString(R.string.low).equals(description(screen, R.id.llAlarmSensitivity)));
        assertEquals(2, camera.getSettings().alarm_sensitivity);
        assertEquals(screen.getString(R.string.low), description(screen, R.id.llAlarmSensitivity));

        // A period from 20:00 to 08:00 the next morning: the end before the start is kept as it is.
        screen.onActivityResult(2015, Activity.RESULT_OK, new Intent().putExtra("alertFlag", "2")
                .putExtra("alertStartTime", 20).putExtra("alertEndTime", 8));
        assertEquals("20:00-08:00", description(screen, R.id.llAlarmTime));
        idleUntil(() -> HomeSceneArea.alertSwitchOf("did-" + uid).optInt("endTime") == 8);
        assertEquals(20, HomeSceneArea.alertSwitchOf("did-" + uid).optInt("startTime"));

        CameraAlarmNotifyActivity again = open(CameraAlarmNotifyActivity.class, new Intent());
        idleUntil(() -> "0".equals(again.alertSwitchInfo.videoFlag)
                && again.getString(R.string.low).equals(description(again, R.id.llAlarmSensitivity)));
        assertFalse(((zjSwitch) ((LabelLayout) again.findViewById(R.id.llMovingDetect)).getIndicatorView()).isChecked());
        assertEquals("20:00-08:00", description(again, R.id.llAlarmTime));
        assertEquals(again.getString(R.string.low), description(again, R.id.llAlarmSensitivity));
    }

    @Test
    public void frequencyPickedOnTheSliderIsHandedBackInSeconds() throws Exception {
        CameraAlarmFrequencyActivity screen = open(CameraAlarmFrequencyActivity.class,
                new Intent().putExtra("AlarmFrequencyID", 180));
        SeekBar slider = screen.findViewById(R.id.frequencySeekBar);
        assertEquals(50, slider.getProgress());
        assertEquals("3" + screen.getString(R.string.system_time_minute), ((TextView) screen.findViewById(R.id.tvvipValue)).getText().toString());

        // Released at 90: snaps to the end, 5 minutes.
        slider.setProgress(90);
        ((SeekBar.OnSeekBarChangeListener) screen.getSupportFragmentManager().findFragmentById(R.id.content)).onStopTrackingTouch(slider);
        assertEquals(100, slider.getProgress());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(300, shadowOf(screen).getResultIntent().getIntExtra("AlarmFrequencyID", 0));
    }

    @Test
    public void durationSliderIsOffForAUserWithoutTheService() throws Exception {
        CameraAlarmTimeActivity screen = open(CameraAlarmTimeActivity.class, new Intent().putExtra("AlarmDurationID", 6));
        assertFalse(screen.findViewById(R.id.senseSeekBar).isEnabled());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /** The area screen is opened from the alarm settings, whose camera is connected by then. */
    @Test
    public void detectAreasReachTheCameraAndAreReadBack() throws Exception {
        AntsCamera connected = CameraFactory.getAntsCamera(DeviceManager.getInstance().getDeviceByUid(uid).toP2PDevice());
        connected.connect();
        idleUntil(connected::isConnected);
        CameraDetectAreaActivity screen = open(CameraDetectAreaActivity.class, new Intent());
        idleUntil(() -> screen.findViewById(R.id.selectNoTip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectNoTip).getVisibility());
        ((DetectAreaView) screen.findViewById(R.id.vDetectArea)).toggleArea(1);
        assertEquals(View.GONE, screen.findViewById(R.id.selectNoTip).getVisibility());
        SeekBar sensitivity = screen.findViewById(R.id.seekBar);
        sensitivity.setProgress(3);
        shadowOf(sensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(sensitivity);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        CameraDetectAreaActivity again = open(CameraDetectAreaActivity.class, new Intent());
        SeekBar readBack = again.findViewById(R.id.seekBar);
        idleUntil(() -> readBack.getProgress() == 3);
        assertEquals(3, readBack.getProgress());
        assertEquals(View.GONE, again.findViewById(R.id.selectNoTip).getVisibility());
    }

    @Test
    public void closingTheWarningTellsTheCloudAndLeaves() throws Exception {
        DeviceWarningActivity screen = open(DeviceWarningActivity.class, new Intent());
        screen.findViewById(R.id.llCloseAlert).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(1, DeviceSettingsArea.getClosedWarnings().size());
    }
}
