/*
 * Opens the camera's main settings page the way the player does, with only the camera's uid, and
 * checks what the page shows and sends for an owned camera, a China-region camera and a shared
 * one. signedInWithACamera only registers the camera and the account. Each test then calls
 * addCamera with its own device fields, which adds the device, signs in and loads DeviceManager,
 * before open builds the page. Rows are read through LabelLayout's description and indicator
 * views, and changes are checked on the StandInCamera or in SettingsPageArea.
 */
package com.dorvania.yicamera.activity.camera.setting;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CameraSettingShareFragment;
import com.syvolin.base.ui.SimpleDialogFragment;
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

import standin.cloud.SettingsPageArea;

/**
 * The camera's main settings page (CameraSettingActivity with CameraSettingFragment, or
 * CameraSettingShareFragment for a shared camera) against the stand-in camera and the cloud
 * stand-in, opened as the player opens it (the camera's "uid").
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingPageTest {
    /** The app keeps one camera object per uid for the process, so each test has a camera of its own. */
    private static int run;
    /**
     * Set to "PAGE" plus the run count, for example "PAGE1", so no test reuses another test's
     * camera.
     */
    private String uid;
    private StandInCamera camera;

    @Before
    public void signedInWithACamera() throws Exception {
        run++;
        uid = "PAGE" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // No device is added here, so every test must call addCamera before open.
        camera = StandInCamera.register(uid, "secret");
    }

    private void addCamera(int shareType) throws Exception {
        addCamera(new JSONObject().put("shareType", shareType));
    }

    private void addCamera(JSONObject device) throws Exception {
        // The uid, a deviceId of "did-" plus the uid, the name and the password are added to the
        // test's own fields, so a test can set shareType or configName beside them.
        SERVER.addDevice("10001", device.put("uid", uid).put("deviceId", "did-" + uid)
                .put("nickName", "Porch").put("password", "secret"));
        signIn("ann@example.com", "pw");
        // Signing in after the device is added means the list fetched here already contains it.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private CameraSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraSettingActivity.class).putExtra("uid", uid);
        CameraSettingActivity activity = Robolectric.buildActivity(CameraSettingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LabelLayout row(CameraSettingActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static zjSwitch indicator(CameraSettingActivity activity, int id) {
        // The cast holds only for rows whose indicator is a zjSwitch.
        return (zjSwitch) row(activity, id).getIndicatorView();
    }

    @Test
    public void motionDetectionReachesTheCameraAndIsReadBack() throws Exception {
        addCamera(0);
        CameraSettingActivity page = open();
        assertEquals("Porch", ((TextView) row(page, R.id.llCameraName).getDescriptionView()).getText().toString());
        // Offline notifications are a setting of the China region only.
        assertEquals(View.GONE, row(page, R.id.llDevOfflineNotify).getVisibility());
        // The stand-in camera records on motion (record_mode 2) until told otherwise.
        idleUntil(() -> indicator(page, R.id.llMotionDetect).isChecked());

        // Clicking the row, not the switch, toggles the setting, and the camera's record_mode must
        // go from 2 to 1.
        row(page, R.id.llMotionDetect).performClick();
        idleUntil(() -> camera.getSettings().record_mode == 1);

        CameraSettingActivity again = open();
        // The reopened page must show the switch off, matching the camera's record_mode 1.
        idleUntil(() -> camera.getSettings().record_mode == 1 && !indicator(again, R.id.llMotionDetect).isChecked());
        assertFalse(indicator(again, R.id.llMotionDetect).isChecked());
    }

    @Test
    public void theCameraSettingsRowOpensTheBasicSettingsAndTheirTalkMode() throws Exception {
        addCamera(0);
        // as on a phone, only the manifest's activities can be started
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CameraSettingActivity activity = open();
        row(activity, R.id.llCameraSetting).performClick();
        Intent basic = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraSettingBaseActivity.class.getName(), basic.getComponent().getClassName());

        CameraSettingBaseActivity settings = Robolectric.buildActivity(CameraSettingBaseActivity.class, basic).setup().get();
        // The talk mode row shows a TalkModeDialogFragment rather than starting another screen.
        settings.findViewById(R.id.llTalkMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.dorvania.yicamera.fragment.TalkModeDialogFragment));
    }

    @Test
    public void aChinaRegionCameraOffersVoiceControlAndKeepsOfflineNotificationOnTheCloud() throws Exception {
        addCamera(new JSONObject().put("configName", "d201"));
        // The region is set before open, so the page builds its rows for it and shows the offline
        // notification row.
        RegionConfig.setServer("CHN");
        CameraSettingActivity page = open();
        assertEquals(View.VISIBLE, row(page, R.id.llDevOfflineNotify).getVisibility());
        row(page, R.id.llSmartVoice).performClick();
        assertEquals(CameraSmartInteractionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The switch must first show checked from the cloud's value; clicking it must store 0 for
        // this uid in SettingsPageArea.
        idleUntil(() -> indicator(page, R.id.llDevOfflineNotify).isChecked());

        row(page, R.id.llDevOfflineNotify).performClick();
        idleUntil(() -> SettingsPageArea.offlineNotifyOf(uid) == 0);

        CameraSettingActivity again = open();
        // Advances the looper clock one second before waiting for the reopened page to show the
        // stored 0 as unchecked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        idleUntil(() -> !indicator(again, R.id.llDevOfflineNotify).isChecked());
    }

    @Test
    public void sharedCameraOffersOnlyItsNameAndLeavingTheShare() throws Exception {
        // shareType 1 marks the device as shared, so the page holds CameraSettingShareFragment and
        // has no motion row.
        addCamera(1);
        CameraSettingActivity page = open();
        Fragment shown = page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof CameraSettingShareFragment);
        assertNull(page.findViewById(R.id.llMotionDetect));

        page.findViewById(R.id.btnCameraRemove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last SimpleDialogFragment found is taken as the confirmation; if none is shown,
        // confirm stays null and the click throws.
        SimpleDialogFragment confirm = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleDialogFragment) {
                confirm = (SimpleDialogFragment) f;
            }
        }
        confirm.getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
        idleUntil(page::isFinishing);
        // Leaving the share must remove the device both from DeviceManager and from the account's
        // list on the server.
        assertNull(DeviceManager.getInstance().getDeviceByUid(uid));
        assertTrue(DeviceManager.getInstance().fetchMyDevices().blockingFirst().isEmpty());
    }
}
