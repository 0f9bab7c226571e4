/*
 * Checks the Cove alarm settings screen and the routes into Cove screens from the main screen,
 * with two cameras on the server for user 10001. Each test signs in and loads the device list
 * before it builds a screen. The settings test ticks cells in the settings RecyclerView and reads
 * the saved flags back from the server's device list through CloudApi. The main screen tests wait
 * for the home tab to load its Cove header or banners, switch to the Me tab and follow the intents
 * it starts, skipping permission requests.
 */
package com.dorvania.yicamera.activity.cove;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.CoveBuyActivity;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.CovePincodeFragment;
import com.syvolin.cloud.newCloud.image.BannerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.CloudServiceArea;
import standin.cloud.DoorbellArea;

/** The Cove alarm settings (which cameras alarm in stay and away modes) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoveSettingTest {
    @Before
    public void twoCameras() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("nickName", "Hall"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM2").put("nickName", "Yard"));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        // Blocking until the device list is fetched lets the settings screen list both cameras
        // when it is built; the assertions below take row 0 as CAM1 and row 1 as CAM2.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
    }

    private static JSONObject listed(String uid) throws Exception {
        // Each call asks the server again, so the values show what was saved, not the screen's own
        // copy.
        JSONArray devices = CloudApi.getDeviceList().blockingFirst().getJSONArray("data");
        for (int i = 0; i < devices.length(); i++) {
            if (uid.equals(devices.getJSONObject(i).getString("uid"))) {
                return devices.getJSONObject(i);
            }
        }
        // The message names the uid that was not listed.
        throw new AssertionError(uid);
    }

    private static android.view.View cell(CoveSettingActivity screen, int row, int id) {
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void theTickedModesAreSavedPerCamera() throws Exception {
        // Setting the preference extra to true allows ticking and saving; the next test shows both
        // disabled without it.
        Intent intent = new Intent().putExtra("pref_key_enable_no_view", true);
        CoveSettingActivity screen = Robolectric.buildActivity(CoveSettingActivity.class, intent).setup().get();
        // Stay is ticked for the first camera only and away for the second only, so each of the
        // four flags below has its own expected value.
        cell(screen, 0, R.id.ivStay).performClick();
        cell(screen, 1, R.id.ivAway).performClick();
        screen.findViewById(R.id.tvConfirm).performClick();
        idleUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        assertTrue(listed("CAM1").getBoolean("stayEnabled"));
        assertFalse(listed("CAM1").getBoolean("awayEnabled"));
        assertFalse(listed("CAM2").getBoolean("stayEnabled"));
        assertTrue(listed("CAM2").getBoolean("awayEnabled"));
    }

    @Test
    public void withoutTheNoViewPreferenceNothingCanBeTickedOrSaved() throws Exception {
        CoveSettingActivity screen = Robolectric.buildActivity(CoveSettingActivity.class).setup().get();
        assertFalse(cell(screen, 0, R.id.ivStay).isEnabled());
        assertFalse(screen.findViewById(R.id.tvConfirm).isEnabled());
    }

    @Test
    public void anActiveCoveServiceShowsItsHeaderWhichAsksThePincodeAndTheMeTabOpensItsSettings() throws Exception {
        // Service C1 with status 2 makes the home tab show the armed-stay header.
        DoorbellArea.setCoveService("10001", "C1", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.layout_cove_head).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.cove_yihome_home_page_cove_armed_stay),
                ((TextView) main.findViewById(R.id.tvCoveStatus)).getText().toString());
        main.findViewById(R.id.rlCoveStatus).performClick();
        Intent disarm = shadowOf(main).getNextStartedActivity();
        assertEquals(CoveDisarmingActivity.class.getName(), disarm.getComponent().getClassName());
        // Building the started intent shows that the disarming screen opens on the pincode
        // fragment.
        CoveDisarmingActivity pincode = Robolectric.buildActivity(CoveDisarmingActivity.class, disarm).setup().get();
        assertTrue(pincode.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof CovePincodeFragment);

        // The first visit plays the Cove introduction, the next ones open the settings (the home
        // tab's permission request is passed by).
        main.findViewById(R.id.rbMyTab).performClick();
        // The Me tab's views are created after the click, so the lookup waits until this one
        // exists.
        idleUntil(() -> main.findViewById(R.id.llCoveSetting) != null);
        main.findViewById(R.id.llCoveSetting).performClick();
        Intent[] next = new Intent[1];
        // The lambda stores the found intent in next[0] because it cannot assign a local variable;
        // the wait ends once a screen with a component has been started.
        idleUntil(() -> (next[0] = startedScreen(main)) != null);
        assertEquals(CoveVideoInstructionActivity.class.getName(), next[0].getComponent().getClassName());
        main.findViewById(R.id.llCoveSetting).performClick();
        idleUntil(() -> (next[0] = startedScreen(main)) != null);
        assertEquals(CoveSettingActivity.class.getName(), next[0].getComponent().getClassName());
        // The settings intent carries the no-view preference, so the cameras there can be ticked.
        assertTrue(next[0].getBooleanExtra("pref_key_enable_no_view", false));
    }

    @Test
    public void theMeTabOpensTheCovePurchasePageTheBannersName() throws Exception {
        CloudServiceArea.of(SERVER).setCoveUrl(SERVER.url() + "cove/coveonboarding");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the home tab loads the banners, which name the Cove page
        idleUntil(() -> BannerManager.getInstance().getCoveUrl().equals(SERVER.url() + "cove/coveonboarding"));

        main.findViewById(R.id.rbMyTab).performClick();
        idleUntil(() -> main.findViewById(R.id.rl_buy_coves) != null);
        main.findViewById(R.id.rl_buy_coves).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CoveBuyActivity.class.getName(), page.getComponent().getClassName());
        // The asserted path is the quiz page on the same server, not the onboarding URL the
        // banners carry.
        assertEquals(SERVER.url() + "cove/coveplanprotectquiz", page.getStringExtra("path"));
    }

    /** The next screen main started, passing by permission requests; null when none. */
    private static Intent startedScreen(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Intents with no component, such as the permission requests, are dropped one by one; the
        // method returns null once the queue is empty and no screen was started.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }
}
