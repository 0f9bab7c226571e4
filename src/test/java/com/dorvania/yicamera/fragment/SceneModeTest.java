package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.SceneSettingActivity;
import com.dorvania.yicamera.db.DeviceManager;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.CloudServer;
import standin.cloud.HomeSceneArea;

/**
 * Home/away scene mode against the cloud stand-in and the stand-in cameras: an account with two
 * cameras that take part in the scene, signed in and its devices fetched. CAM-A answers; CAM-B is
 * not reachable.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneModeTest {
    /** The app keeps one camera object per uid for the process, so each test has cameras of its own. */
    private static int run;
    private String a;
    private String b;
    private StandInCamera camA;

    @Before
    public void signedInWithTwoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        run++;
        a = "CAM-A" + run;
        b = "CAM-B" + run;
        SERVER.addDevice("10001", camera(a, "Porch").put("deviceStatus", 5));
        SERVER.addDevice("10001", camera(b, "Garden"));
        camA = StandInCamera.register(a, "secret");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private static JSONObject camera(String uid, String name) throws Exception {
        return new JSONObject().put("uid", uid).put("nickName", name).put("password", "secret")
                .put("deviceType", 3).put("isSupportScene", true).put("stateStay", false).put("stateAway", true);
    }

    /** The cameras chosen for the scene, as SceneSettingActivity keeps the choice the cloud accepted. */
    private static void chosen(String... uids) {
        for (String uid : uids) {
            DeviceManager.getInstance().getDeviceByUid(uid).savedSelected = true;
        }
    }

    private static <T extends androidx.fragment.app.DialogFragment> T show(T dialog, int mode) {
        Bundle arguments = new Bundle();
        arguments.putInt("extra", mode);
        dialog.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        dialog.show(host.getSupportFragmentManager(), "scene");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void homeModeClosesTheCamerasClearsTheirAlertAndReportsTheOneThatDoesNotAnswer() throws Exception {
        chosen(a, b);
        SceneDialogFragment2 dialog = show(new SceneDialogFragment2(), SceneDialogFragment2.Companion.getDisarmMode());
        View view = dialog.requireView();
        view.findViewById(R.id.tvConfirm).performClick();

        idleUntil(() -> view.findViewById(R.id.llFail).getVisibility() == View.VISIBLE);
        assertEquals(1, camA.getSettings().close_camera);
        assertEquals(View.VISIBLE, view.findViewById(R.id.tvRetry).getVisibility());
        RecyclerView rows = view.findViewById(R.id.recyclerView);
        // the rows are redrawn after the panel shows, on a later frame: the looper's clock moves on
        for (int i = 0; i < 500 && !"Failed, tap to retry".contentEquals(((TextView) rows.getChildAt(1).findViewById(R.id.tvState)).getText()); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals("Failed, tap to retry", ((TextView) rows.getChildAt(1).findViewById(R.id.tvState)).getText().toString());
        assertEquals("Off", ((TextView) rows.getChildAt(0).findViewById(R.id.tvState)).getText().toString());
        // the scene went to the cloud, and the alerting camera's warn mode was switched off there
        assertTrue(SERVER.received().stream().anyMatch(r -> r.path.equals("/v2/scene/status")
                && r.method.equals("POST") && "0".equals(r.params.get("scene_id"))));
        idleUntil(() -> "0".equals(HomeSceneArea.warnModeOf(a)));
        assertEquals("0", HomeSceneArea.warnModeOf(a));
    }

    @Test
    public void homeThenAwayTurnsTheChosenCamerasOffThenOnAndEachDialogClosesWhenAllAnswer() throws Exception {
        StandInCamera camB = StandInCamera.register(b, "secret");
        chosen(a, b);
        SceneDialogFragment2 home = show(new SceneDialogFragment2(), SceneDialogFragment2.Companion.getDisarmMode());
        home.requireView().findViewById(R.id.tvConfirm).performClick();
        idleUntil(() -> home.getDialog() == null);
        assertEquals(1, camA.getSettings().close_camera);
        assertEquals(1, camB.getSettings().close_camera);

        // away: the cameras chosen for it (stateAway) are turned on
        StayAwayDialogFragment away = show(new StayAwayDialogFragment(), SceneDialogFragment2.Companion.getSleepMode());
        assertEquals(2, ((RecyclerView) away.requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        idleUntil(() -> away.getDialog() == null);
        assertEquals(0, camA.getSettings().close_camera);
        assertEquals(0, camB.getSettings().close_camera);
    }

    @Test
    public void theScenesCameraChoiceIsSavedOnTheCloudAndReadBack() throws Exception {
        SceneSettingActivity activity = Robolectric.buildActivity(SceneSettingActivity.class).setup().get();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // the camera with an alert going (device status 5) is not offered
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).performClick();
        activity.findViewById(R.id.tvConfirm).performClick();

        idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SERVER.received().stream().anyMatch(r -> r.path.equals("/v2/scene/devices")
                && b.equals(r.params.get("uids"))));

        SceneSettingActivity again = Robolectric.buildActivity(SceneSettingActivity.class).setup().get();
        RecyclerView shown = again.findViewById(R.id.recyclerView);
        assertEquals(R.drawable.alarm_select, selectIcon(shown.getChildAt(0)));
    }

    /**
     * Away from the home tab switches only the cameras chosen in the scene settings, the
     * rows showing their names; a camera whose entry has no type ends as not switched. After
     * a restart the choice comes back from the cloud, an offline camera is told apart and the
     * camera left out (CAM-A, not offered) takes no part.
     */
    @Test
    public void awayFromTheHomeTabAfterARestartSwitchesOnlyTheChosenCameras() throws Exception {
        StandInCamera.register(b, "secret");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-C" + run).put("nickName", "Shed").put("isSupportScene", true));
        SERVER.addDevice("10001", camera("CAM-D" + run, "Attic").put("online", false));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        SceneSettingActivity settings = Robolectric.buildActivity(SceneSettingActivity.class).setup().get();
        RecyclerView choices = settings.findViewById(R.id.recyclerView);
        for (int i = 0; i < 3; i++) {
            choices.getChildAt(i).performClick();
        }
        settings.findViewById(R.id.tvConfirm).performClick();
        idleUntil(settings::isFinishing);
        // the app starts again: the devices held are read anew, with no choice of their own
        DeviceManager.getInstance().clear();
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> DeviceManager.getInstance().getDeviceByUid(b).savedSelected);
        main.findViewById(R.id.rlArmed).performClick();
        Fragment home = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DeviceListFragment).findFirst().get();
        idleUntil(() -> home.getChildFragmentManager().findFragmentByTag("SceneDialogFragment2") != null);
        View away = home.getChildFragmentManager().findFragmentByTag("SceneDialogFragment2").requireView();
        idleUntil(() -> away.findViewById(R.id.llFail).getVisibility() == View.VISIBLE);
        RecyclerView rows = away.findViewById(R.id.recyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        assertEquals(3, rows.getChildCount());
        assertEquals("Garden", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("On", ((TextView) rows.getChildAt(0).findViewById(R.id.tvState)).getText().toString());
        assertEquals("Shed", ((TextView) rows.getChildAt(1).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Failed, tap to retry", ((TextView) rows.getChildAt(1).findViewById(R.id.tvState)).getText().toString());
        assertEquals("Attic", ((TextView) rows.getChildAt(2).findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Offline", ((TextView) rows.getChildAt(2).findViewById(R.id.tvState)).getText().toString());
    }

    /** With no camera chosen for the scene, Away from the home tab tells that none can take it. */
    @Test
    public void awayWithNoCameraChosenTellsThatNoneCanTakeIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlArmed).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("None of your devices supports this mode.", ShadowToast.getTextOfLatestToast());
    }

    private static int selectIcon(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.ivSelect)).getDrawable()).getCreatedFromResId();
    }

    /** The camera's own scene mode (device-function screen): a row tapped is set on the camera. */
    @Test
    public void theCamerasSceneModeIsSwitchedOnTheCamera() throws Exception {
        com.syvolin.base.ui.BaseActivity host = Robolectric.buildActivity(com.syvolin.base.ui.BaseActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        com.syvolin.devicefunction.scene.SceneFragment scene = new com.syvolin.devicefunction.scene.SceneFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", a);
        scene.setArguments(arguments);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scene).commitNow();
        RecyclerView modes = scene.requireView().findViewById(R.id.rvSceneMode);
        idleUntil(() -> modes.getChildCount() == 3 && modes.getChildAt(0).findViewById(R.id.tvSelect).isSelected());

        modes.getChildAt(1).performClick();
        idleUntil(() -> camA.getSettings().work_mode == 1);
        assertEquals(1, camA.getSettings().work_mode);
        idleUntil(() -> modes.getChildAt(1).findViewById(R.id.tvSelect).isSelected());
        assertTrue(modes.getChildAt(1).findViewById(R.id.tvSelect).isSelected());
    }
}
