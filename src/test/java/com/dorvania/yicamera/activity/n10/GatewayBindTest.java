/*
 * Walks a hub (N10) from the add-device type list through the LAN search, the bind and the home
 * listing to its settings, and checks its rename. Each test signs in on SERVER first. searchFor
 * points NsdSearcher's announcer at a StandInGateway and builds NSDActivity, keeping both in
 * fields so stop can reset the announcer and tear them down after each test. kitSettingOf lays out
 * the home list and finds a row by its shown name. The rename test adds a hub to the account,
 * refreshes DeviceManager, and checks the new name on the page and after a fresh fetch.
 */
package com.dorvania.yicamera.activity.n10;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.camera.connection.CameraTypeSelectActivity;
import com.dorvania.yicamera.activity.camera.connection.PairingTest;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectHelpActivity;
import com.dorvania.yicamera.activity.n10.core.NsdSearcher;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.fragment.W10RenameDialogFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import kotlin.Unit;
import standin.cloud.CloudServer;
import standin.gateway.StandInGateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayBindTest {
    /**
     * The gateway that the current search answers to; the first test replaces it mid-way, and stop
     * closes whichever one is held.
     */
    private StandInGateway gateway;
    /**
     * Kept so that stop can pause, stop and destroy the search activity after the test.
     */
    private ActivityController<NSDActivity> search;

    @Before
    public void signInAnn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    @After
    public void stop() throws Exception {
        // The announcer is set statically on NsdSearcher, so it is reset to null after each test.
        NsdSearcher.setAnnouncer(null);
        if (search != null) {
            search.pause().stop().destroy();
        }
        if (gateway != null) {
            gateway.close();
        }
    }

    /** The search's announcement reaches the gateway on the LAN, which connects back; the app opens its session. */
    private ShadowActivity searchFor(StandInGateway found) {
        gateway = found;
        // The lambda reads the gateway field rather than found, so a gateway swapped in later
        // receives the next announcement; Unit.INSTANCE is the return value the Kotlin function
        // type needs.
        NsdSearcher.setAnnouncer(packet -> {
            gateway.announce(packet);
            return Unit.INSTANCE;
        });
        search = Robolectric.buildActivity(NSDActivity.class).setup();
        return shadowOf(search.get());
    }

    /** The settings icon of the home tab's kit row named name; null while none is listed. */
    private static View kitSettingOf(RecyclerView list, String name) {
        list.measure(0, 0);
        // A tall layout lets enough rows bind that the kit row has a child view to search.
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View setting = list.getChildAt(i).findViewById(R.id.ivKitSetting);
            // Only a visible settings icon counts, and contentEquals compares the name with the
            // CharSequence that getText returns.
            if (setting != null && setting.getVisibility() == View.VISIBLE
                    && name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText())) {
                return setting;
            }
        }
        return null;
    }

    @Test
    public void theHubFromTheTypeListIsFoundAgainAfterAFailedTryBoundListedAndItsSettingsOpen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.ivAddCameraBlue).performClick();
        CameraTypeSelectActivity types = Robolectric.buildActivity(CameraTypeSelectActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();
        // what the home screen started before is no answer of the search
        shadowOf(home.get()).clearNextStartedActivities();
        // Home is paused here and resumed near the end, so its list is read again after the bind.
        home.pause();
        PairingTest.tapModel(types, R.string.my_camera_N10);
        // GatewayBindStepsTest: on Wi-Fi the tutorial leads to the search
        assertEquals(GatewayBindTutorialActivity.class.getName(),
                shadowOf(types).getNextStartedActivity().getComponent().getClassName());

        // the gateway drops its first session: the connect help, whose OK searches again
        ShadowActivity shadow = searchFor(new StandInGateway("N10GW0001", true));
        // With its flag true the gateway drops the first session, so the first screen the search
        // starts is the connect help.
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent help = shadow.getNextStartedActivity();
        assertEquals(GatewayConnectHelpActivity.class.getName(), help.getComponent().getClassName());
        // The failing gateway is closed and a gateway that keeps its session takes the field
        // before RESULT_OK is fed back, so the repeated search reaches the new one.
        gateway.close();
        gateway = new StandInGateway("N10GW0001", false);
        shadow.receiveResult(help, Activity.RESULT_OK, null);
        idleUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(NSDBindStatusActivity.class.getName(), next.getComponent().getClassName());
        // At least one heartbeat shows that the app kept the session open before it showed the
        // bind status.
        assertTrue(gateway.heartbeats() >= 1);
        NSDBindStatusActivity status = Robolectric.buildActivity(NSDBindStatusActivity.class, next).setup().get();
        assertEquals("Bound: N10GW0001", ((TextView) status.findViewById(R.id.tvDeviceSn)).getText().toString());

        // back on the home tab the hub is a kit row, whose settings icon opens its settings
        home.resume();
        RecyclerView list = home.get().findViewById(R.id.rvDeviceList);
        // The kit row appears only after the home list reloads, so the wait retries kitSettingOf
        // until the N10 row is found.
        idleUntil(() -> kitSettingOf(list, "N10") != null);
        kitSettingOf(list, "N10").performClick();
        Intent settings = shadowOf(home.get()).getNextStartedActivity();
        GatewaySettingActivity page = Robolectric.buildActivity(GatewaySettingActivity.class, settings).setup().get();
        assertEquals("N10GW0001", ((TextView) page.findViewById(R.id.tvGatewayUid)).getText().toString());
    }

    @Test
    public void theHubsNameInItsSettingsOpensTheRenameDialogThatRenamesIt() throws Exception {
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB1").put("configName", "n10").put("nickName", "Hall hub"));
        // blockingFirst waits for the fetch, so DeviceManager knows HUB1 before the settings page
        // looks up its uid extra.
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        GatewaySettingActivity page = Robolectric.buildActivity(GatewaySettingActivity.class,
                new Intent().putExtra("uid", "HUB1")).setup().get();
        page.findViewById(R.id.tvGatewayName).performClick();
        // The dialog is added under the tag rename and may be committed later, hence the wait
        // before it is looked up.
        idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("rename") != null);
        W10RenameDialogFragment rename = (W10RenameDialogFragment) page.getSupportFragmentManager().findFragmentByTag("rename");
        EditText name = rename.requireView().findViewById(R.id.edtNickName);
        assertEquals("Hall hub", name.getText().toString());
        name.setText("Attic hub");
        rename.requireView().findViewById(R.id.btnSave).performClick();

        // The dialog's removal after Save marks the rename as done; the second fetch then shows
        // that the server kept the new name.
        idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("rename") == null);
        assertEquals("Attic hub", ((TextView) page.findViewById(R.id.tvGatewayName)).getText().toString());
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        assertEquals("Attic hub", DeviceManager.getInstance().getDeviceByUid("HUB1").nickName);
    }
}
