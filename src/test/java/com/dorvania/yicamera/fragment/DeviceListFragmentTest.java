/*
 * Exercises the home tab of MainActivity, the SceneFragment mode list and the schedule screen. The
 * account's devices are seeded on SERVER, and a camera object is registered for the porch uid.
 * Each check forces a measure and layout so RecyclerView rows exist. Camera rows are told apart by
 * their ivCameraSetting view and matched by name. The results checked are view state, the started
 * intent, or the settings the registered camera received.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.PlayerActivity;
import com.syvolin.base.ui.BaseActivity;
import com.tutk.IOTC.StandInCamera;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;

/**
 * The home tab (DeviceListFragment in MainActivity) lists the account's two
 * cameras with their state; the camera's scene switch works from it (the sensor list:
 * HubListFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListFragmentTest {
    /**
     * Bumped in each setup and appended to every uid, so each test's devices get uids that differ
     * from those of earlier tests sharing this counter.
     */
    private static int run;
    private String porch;
    private String garden;
    private StandInCamera camera;

    @Before
    public void signedInWithTwoCamerasAndASensor() throws Exception {
        run++;
        porch = "DL-PORCH" + run;
        garden = "DL-GARDEN" + run;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", porch).put("configName", "y25").put("nickName", "Porch")
                .put("password", "secret"));
        SERVER.addDevice("10001", new JSONObject().put("uid", garden).put("configName", "y25").put("nickName", "Garden")
                .put("password", "secret").put("online", false));
        SERVER.addDevice("10001", new JSONObject().put("uid", "DL-S" + run).put("configName", "n20").put("nickName", "Door"));
        // Registered with the same password as the porch record; only porch is registered, and
        // garden is seeded offline.
        camera = StandInCamera.register(porch, "secret");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    /**
     * Rows without ivCameraSetting are skipped, so only camera rows are counted.
     */
    private static List<String> cameraNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ivCameraSetting) != null) {
                names.add(((TextView) row.findViewById(R.id.tvName)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns null when no laid-out camera row carries that name.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.ivCameraSetting) != null
                    && name.contentEquals(((TextView) row.findViewById(R.id.tvName)).getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theHomeTabListsBothCamerasWithTheirStateAndATapOpensTheLiveView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvDeviceList);
        // The list is measured and laid out on every poll so rows bind as data arrive; a height of
        // 5000 leaves room for every row.
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 5000);
            return cameraNames(list).size() == 2;
        });
        assertTrue(cameraNames(list).contains("Porch"));
        assertTrue(cameraNames(list).contains("Garden"));
        // Garden was seeded with online false, so its offline overlay shows while Porch's stays
        // hidden.
        assertEquals(View.VISIBLE, rowOf(list, "Garden").findViewById(R.id.rlOffline).getVisibility());
        assertEquals(View.GONE, rowOf(list, "Porch").findViewById(R.id.rlOffline).getVisibility());

        int position = list.getChildAdapterPosition(rowOf(list, "Porch"));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap on the porch row must start PlayerActivity with the porch uid as its extra.
        android.content.Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(porch, next.getStringExtra("uid"));
    }

    @Test
    public void theKitHeaderLeftOutWithoutAKitShowsOnceOneIsAdded() throws Exception {
        // A second account with one camera and no sensor, so its list starts without a kit device.
        SERVER.addAccount("bob@example.com", "pw", "10002", "tok-2", "secret-2");
        SERVER.addDevice("10002", new JSONObject().put("uid", "DL-HALL" + run).put("configName", "y25").put("nickName", "Hall"));
        assertEquals(CloudServer.OK, signIn("bob@example.com", "pw"));
        ActivityController<MainActivity> page = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = page.get().findViewById(R.id.rvDeviceList);
        String kits = page.get().getString(R.string.system_group_smartkits);
        // While the account has no kit device, the kit header row is present but has zero height.
        idleUntil(() -> kitHeaderHeight(list, kits) == 0);

        // An n20 device is added and the list refetched, then pause and resume make the page
        // redraw from the refreshed devices.
        SERVER.addDevice("10002", new JSONObject().put("uid", "DL-KIT" + run).put("configName", "n20").put("nickName", "Door"));
        com.dorvania.yicamera.db.DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        page.pause().resume();
        idleUntil(() -> kitHeaderHeight(list, kits) > 0);
    }

    /** The height of the list's kit header row after a layout, -1 while it has none. */
    private static int kitHeaderHeight(RecyclerView list, String kits) {
        // Measures and lays out the list, then finds the row whose tvName equals the kits label.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            if (name != null && kits.contentEquals(name.getText())) {
                return list.getChildAt(i).getHeight();
            }
        }
        return -1;
    }

    @Test
    public void theCamerasSceneSwitchSetsItsModeOnTheCamera() throws Exception {
        // Fetched first so that SceneFragment finds porch among the held devices.
        com.dorvania.yicamera.db.DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The AppCompat theme is set on the host before the fragment inflates its views.
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        SceneFragment scene = SceneFragment.newInstance(porch);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scene).commitNow();
        RecyclerView modes = scene.requireView().findViewById(R.id.rvSceneMode);
        // Three modes appear, and the first one is selected to begin with.
        idleUntil(() -> modes.getChildCount() == 3 && modes.getChildAt(0).findViewById(R.id.tvSelect).isSelected());

        // Tapping the second mode must send work_mode 1 to the camera, and the list then marks
        // that mode selected.
        modes.getChildAt(1).performClick();
        idleUntil(() -> camera.getSettings().work_mode == 1);
        assertEquals(1, camera.getSettings().work_mode);
        idleUntil(() -> modes.getChildAt(1).findViewById(R.id.tvSelect).isSelected());
    }

    @Test
    public void aScheduleSavedOnTheScheduleScreenReachesTheCamera() throws Exception {
        com.dorvania.yicamera.db.DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        SceneFragment scene = SceneFragment.newInstance(porch);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scene).commitNow();
        RecyclerView modes = scene.requireView().findViewById(R.id.rvSceneMode);
        idleUntil(() -> modes.getChildCount() == 3);

        // Opens the schedule screen for porch with an empty Timeperiods extra and INTENT_FROM set
        // to 1.
        android.content.Intent open = new android.content.Intent(host,
                com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmCustomizeActivity.class)
                .putExtra("uid", porch).putExtra("Timeperiods", "").putExtra("INTENT_FROM", 1);
        com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmCustomizeActivity schedule =
                Robolectric.buildActivity(com.dorvania.yicamera.activity.camera.setting.alarm.CameraAlarmCustomizeActivity.class, open)
                        .setup().get();
        ((android.widget.NumberPicker) schedule.findViewById(R.id.npStartHour)).setValue(9);
        ((android.widget.NumberPicker) schedule.findViewById(R.id.npEndHour)).setValue(17);
        // Saving the 9 to 17 period sets the schedule activity's result intent, which is read back
        // here.
        schedule.findViewById(R.id.btnSave).performClick();
        android.content.Intent result = Shadows.shadowOf(schedule).getResultIntent();

        // The saved result is handed to SceneFragment with request code 2023, as if the schedule
        // screen had returned it.
        scene.onActivityResult(2023, android.app.Activity.RESULT_OK, result);
        // Waits until the camera's plan list is non-empty, then checks its first period.
        idleUntil(() -> camera.getSettings().work_mode_plan_time != null && !camera.getSettings().work_mode_plan_time.isEmpty());
        assertEquals(9, camera.getSettings().work_mode_plan_time.get(0).starttime);
        assertEquals(17, camera.getSettings().work_mode_plan_time.get(0).endtime);
    }
}
