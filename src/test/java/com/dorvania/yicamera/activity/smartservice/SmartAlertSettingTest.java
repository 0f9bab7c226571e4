/*
 * Checks that a camera's smart alert screen loads the alert frequency and saves a new one. After
 * signing in and loading the camera CAM1 into DeviceManager, the test opens the screen and waits
 * for the frequency text. It then answers the frequency chooser with an ID and waits until
 * HomeSceneArea holds that frequency for CAM1.
 */
package com.dorvania.yicamera.activity.smartservice;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmFrequencyActivity;
import com.dorvania.yicamera.db.DeviceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.HomeSceneArea;

/** The smart alert settings of a camera against the cloud stand-in (an account without VIP). */
@RunWith(RobolectricTestRunner.class)
public class SmartAlertSettingTest {
    @Test
    public void theAlertFrequencyIsLoadedAndAChosenOneSaved() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("did", "CAM1").put("nickName", "Hall"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        Intent intent = new Intent().putExtra("uid", "CAM1");
        SmartAlertSettingActivity screen = Robolectric.buildActivity(SmartAlertSettingActivity.class, intent).setup().get();
        TextView frequency = screen.findViewById(R.id.TvFreqency);
        // The text stays empty until the settings are loaded, so a non-empty text marks the end of
        // the load; for this account the loaded value shows as low.
        idleUntil(() -> frequency.length() > 0);
        assertEquals(screen.getString(R.string.low), frequency.getText().toString());

        screen.findViewById(R.id.llAlarmFrequency).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraAlarmFrequencyActivity.class.getName(), chooser.getComponent().getClassName());
        // receiveResult delivers the chooser's answer as though it had returned; AlarmFrequencyID
        // 2 must then show as high and reach the server.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("AlarmFrequencyID", 2));
        // The wait is on the server side: the frequency key exists for CAM1 only once the save has
        // been written.
        idleUntil(() -> HomeSceneArea.alertSwitchOf("CAM1").has("frequency"));

        assertEquals(screen.getString(R.string.high), frequency.getText().toString());
        assertEquals(2, HomeSceneArea.alertSwitchOf("CAM1").getInt("frequency"));
    }
}
