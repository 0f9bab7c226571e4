/*
 * Drives the settings screens that sit beside the alarm settings: the power schedule, the ONVIF
 * account, video backup, voice control, the baby camera alarm and the bind success screen.
 * signedInWithACamera gives each test a fresh uid with a server device and a StandInCamera, signs
 * in and loads DeviceManager, and open builds a screen with only that uid. Values saved on the
 * server are read through DeviceSettingsArea and those on the camera through the StandInCamera,
 * and most tests reopen the screen to check the value is read back. description and indicator read
 * a LabelLayout row's text and switch.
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
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.WheelPickerDialogFragment;
import com.syvolin.babycam.BabyInfoEditActivity;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.cloud.DeviceSettingsArea;

/**
 * The settings screens of a signed-in account's camera beside its alarm settings, against the
 * stand-in camera and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {
    /** The app keeps one camera object per uid for the process, so each test has a camera of its own. */
    private static int run;
    private String uid;
    private StandInCamera camera;

    @Before
    public void signedInWithACamera() throws Exception {
        run++;
        // Set to "SET" plus the run count, for example "SET1", so each test has its own camera.
        uid = "SET" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", uid).put("deviceId", "did-" + uid)
                .put("nickName", "Porch").put("password", "secret"));
        camera = StandInCamera.register(uid, "secret");
        signIn("ann@example.com", "pw");
        // blockingFirst waits for the device list, so every screen can find the uid in
        // DeviceManager.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uid", uid);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Idling runs the work the screen posted during setup, so its first requests are under way
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String description(Activity activity, int row) {
        return ((TextView) ((LabelLayout) activity.findViewById(row)).getDescriptionView()).getText().toString();
    }

    private static zjSwitch indicator(Activity activity, int row) {
        return (zjSwitch) ((LabelLayout) activity.findViewById(row)).getIndicatorView();
    }

    @Test
    public void powerOnTimeIsSavedOnTheServerAndReadBack() throws Exception {
        CameraSchedulePowerActivity screen = open(CameraSchedulePowerActivity.class);
        // A non-empty power-on description shows the schedule has loaded; the schedule switch must
        // be off at first.
        idleUntil(() -> description(screen, R.id.llCameraSchedulePowerOn).length() > 0);
        assertFalse(indicator(screen, R.id.llCameraSchedulePower).isChecked());

        screen.findViewById(R.id.llCameraSchedulePowerOn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WheelPickerDialogFragment picker = (WheelPickerDialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("mPickerDialogOn");
        screen.onPickerConfirmed(picker, Arrays.asList(7, 30), "");
        idleUntil(() -> DeviceSettingsArea.deviceInfo(uid).optJSONObject("powerOnSchedule").optInt("status") == 1);
        // The stored time must end with "0730", the two picked values padded to two digits each.
        assertTrue(DeviceSettingsArea.deviceInfo(uid).getJSONObject("powerOnSchedule").getString("time").endsWith("0730"));

        CameraSchedulePowerActivity again = open(CameraSchedulePowerActivity.class);
        idleUntil(() -> indicator(again, R.id.llCameraSchedulePower).isChecked());
        // The reopened screen must show the one-time label with 07:30, the switch on and the
        // sub-items visible.
        assertEquals(again.getString(R.string.system_onlyOnce) + " 07:30", description(again, R.id.llCameraSchedulePowerOn));
        assertEquals(View.VISIBLE, again.findViewById(R.id.llSchedulePowerSubItems).getVisibility());
    }

    @Test
    public void onvifAccountIsSavedOnlyWithAnEightCharacterPassword() throws Exception {
        OnvifSettingActivity screen = open(OnvifSettingActivity.class);
        // The screen has loaded once the account field no longer shows "OnvifUser"; switching the
        // state on then shows the password row.
        idleUntil(() -> !((EditText) screen.findViewById(R.id.etAccount)).getText().toString().equals("OnvifUser"));
        indicator(screen, R.id.llState).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llPassword).getVisibility());
        ((EditText) screen.findViewById(R.id.etAccount)).setText("admin");
        // Letters and digits only: the space and the '!' are dropped as typed.
        ((EditText) screen.findViewById(R.id.etPassword)).setText("ab c!1");
        assertEquals("abc1", ((EditText) screen.findViewById(R.id.etPassword)).getText().toString());
        // Going back with the four-character "abc1" keeps the screen open; with the
        // eight-character "abcd1234" it finishes and saves state 1 with the account.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.etPassword)).setText("abcd1234");
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        idleUntil(() -> DeviceSettingsArea.getOnvif(uid).optInt("state") == 1);
        assertEquals("admin", DeviceSettingsArea.getOnvif(uid).getString("onvifAccount"));

        OnvifSettingActivity again = open(OnvifSettingActivity.class);
        idleUntil(() -> indicator(again, R.id.llState).isChecked());
        // The reopened screen must read the saved password back from the server.
        assertEquals("abcd1234", ((EditText) again.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void longerBackupPeriodIsSavedOnTheServer() throws Exception {
        // SD card and router status are both set to 1, and the router disk to 65 536 total and 32
        // 768 free, so the screen shows the router backup switch and its space text.
        camera.getVideoBackup().sdCardStatus = 1;
        camera.getVideoBackup().routerStatus = 1;
        camera.getVideoBackup().routerDiskTotal = 64 * 1024;
        camera.getVideoBackup().routerDiskFree = 32 * 1024;
        CameraVideoBackupActivity screen = open(CameraVideoBackupActivity.class);
        idleUntil(() -> screen.findViewById(R.id.llRouterBackupSwitch).getVisibility() == View.VISIBLE
                && ((TextView) screen.findViewById(R.id.tvRouterSpace)).getText().length() > 0);

        // Choosing the month row and leaving by the navigation icon must save period 2 on the
        // server.
        screen.findViewById(R.id.llDiskBackupMonth).performClick();
        screen.onNavigationIconClick(null);
        idleUntil(screen::isFinishing);
        assertEquals(2, DeviceSettingsArea.deviceInfo(uid).getJSONObject("routerBackup").getInt("period"));
    }

    @Test
    public void voiceControlReachesTheCameraAndIsReadBack() throws Exception {
        CameraSmartInteractionActivity screen = open(CameraSmartInteractionActivity.class);
        screen.findViewById(R.id.llSmartVoice).performClick();
        // Clicking the row must set the camera's v1_voice_ctrl to 2, which a reopened screen shows
        // as checked.
        idleUntil(() -> camera.getSettings().v1_voice_ctrl == 2);

        CameraSmartInteractionActivity again = open(CameraSmartInteractionActivity.class);
        idleUntil(() -> indicator(again, R.id.llSmartVoice).isChecked());
        assertTrue(indicator(again, R.id.llSmartVoice).isChecked());
    }

    @Test
    public void babyCameraAlarmShowsItsTemperatureAndHumidityLimits() throws Exception {
        // The limits are set on the server; in Celsius the high limit 28 is shown with the value2
        // unit and the low humidity limit as "30%".
        DeviceSettingsArea.setBabyCamConfig(uid, new JSONObject().put("moreTemperatureThreshold", 28)
                .put("lessTemperatureThreshold", 16).put("moreHumidityThreshold", 70).put("lessHumidityThreshold", 30)
                .put("temperatureThresholdMin", 0).put("temperatureThresholdMax", 40)
                .put("humidityThresholdMin", 0).put("humidityThresholdMax", 100).put("temperatureHumidityState", 1));
        BabyCamAlarmSetting screen = open(BabyCamAlarmSetting.class);
        idleUntil(() -> indicator(screen, R.id.lltemphumid).isChecked());
        assertEquals("28" + screen.getString(R.string.baby_camerasetting_temperatureunit_adjust_value2),
                description(screen, R.id.tempHighThrehold));
        assertEquals("30%", description(screen, R.id.humidLowThrehold));
    }

    /** In Fahrenheit, a saved change keeps the limits as they were (37 °C shown as 98 °F). */
    @Test
    public void babyCameraAlarmInFahrenheitSavesItsLimitsUnchanged() throws Exception {
        // A _TEMP_UNIT of 0 for this uid selects Fahrenheit: 37 °C is 37 × 9 / 5 + 32 = 98.6,
        // shown as "98" with the fraction dropped.
        PreferenceHelper.getInstance().putInt(uid + "_TEMP_UNIT", 0);
        DeviceSettingsArea.setBabyCamConfig(uid, new JSONObject().put("moreTemperatureThreshold", 37)
                .put("lessTemperatureThreshold", 16).put("moreHumidityThreshold", 70).put("lessHumidityThreshold", 30)
                .put("temperatureThresholdMin", 0).put("temperatureThresholdMax", 40)
                .put("humidityThresholdMin", 0).put("humidityThresholdMax", 100).put("temperatureHumidityState", 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BabyCamAlarmSetting.class).putExtra("uid", uid);
        ActivityController<BabyCamAlarmSetting> controller = Robolectric.buildActivity(BabyCamAlarmSetting.class, intent).setup();
        BabyCamAlarmSetting screen = controller.get();
        idleUntil(() -> indicator(screen, R.id.lltemphumid).isChecked());
        assertEquals("98" + screen.getString(R.string.baby_camerasetting_temperatureunit_adjust_value1),
                description(screen, R.id.tempHighThrehold));

        // Switching the alarm off and then pausing the screen must bring the server's
        // temperatureHumidityState to 0.
        indicator(screen, R.id.lltemphumid).performClick();
        controller.pause();
        idleUntil(() -> DeviceSettingsArea.babyCamConfig(uid).optInt("temperatureHumidityState", 1) == 0);
        // Converting the shown 98 back would give (98 − 32) × 5 / 9 ≈ 36.7, so finding 37 and 16
        // shows the Celsius limits are kept rather than recomputed.
        assertEquals(37, DeviceSettingsArea.babyCamConfig(uid).getInt("moreTemperatureThreshold"));
        assertEquals(16, DeviceSettingsArea.babyCamConfig(uid).getInt("lessTemperatureThreshold"));
    }

    @Test
    public void bindSuccessGoesOnToTheBabyOfTheSameCamera() {
        BabyCamBindedSuccessActivity screen = open(BabyCamBindedSuccessActivity.class);
        // Next must start BabyInfoEditActivity with the same uid and finish this screen.
        screen.findViewById(R.id.next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BabyInfoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, next.getStringExtra("uid"));
        assertTrue(screen.isFinishing());
    }
}
