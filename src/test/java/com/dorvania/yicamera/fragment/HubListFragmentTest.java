/*
 * Tests the hub list fragment and the home tab's hub rows against the cloud server SERVER, seeded
 * with a camera, hub HUB1 and two sensors of which one is offline. @Before seeds the server, signs
 * in, attaches HubListFragment to a bare activity and keeps its RecyclerView. refreshed reloads
 * the device list through DeviceManager and lays the list out; rowOf lays out any list and finds a
 * row by the text of a name view. The tests then open a hub's details, pull to refresh, empty the
 * account of hubs, or make the next list request fail, and check the rows and the spinner.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.n10.GatewayDetailsActivity;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.view.RecyclerViewPullToRefresh;
import com.syvolin.base.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubListFragmentTest {
    private BaseActivity host;
    /**
     * The hub fragment's RecyclerView, found after the fragment is committed in setup.
     */
    private RecyclerView list;

    @Before
    public void accountWithACameraAndAHubOfTwoSensors() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        // HUB1 lists S1 and S2 as sub-devices, and each sensor names HUB1 as parentUid.
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB1").put("configName", "n10").put("nickName", "Hall hub")
                .put("subDeviceIds", "S1,S2"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "S1").put("configName", "n20").put("nickName", "Door")
                .put("parentUid", "HUB1"));
        // S2 is offline, so the hub's details are expected to show one of its two sub-devices
        // online.
        SERVER.addDevice("10001", new JSONObject().put("uid", "S2").put("configName", "n30").put("nickName", "Motion")
                .put("parentUid", "HUB1").put("online", false));
        signIn("ann@example.com", "pw");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its RecyclerView can be looked up on the
        // next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HubListFragment()).commitNow();
        list = host.findViewById(R.id.recyclerView);
    }

    private void refreshed() throws InterruptedException {
        DeviceManager.getInstance().refreshDeviceList();
        // Waits until the first child has a gateway name view, meaning a hub row is bound, before
        // laying the list out.
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvGatewayName) != null);
        // A measure spec of 0 is UNSPECIFIED with size 0, which lets the list size itself before
        // the layout places its children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** The row of the list whose name view (nameId) reads name, after a layout. */
    private static View rowOf(RecyclerView list, int nameId, String name) {
        list.measure(0, 0);
        // A 5000 pixel height lays out more rows than a 1920 screen, so names further down are
        // found too; null comes back when no row matches or the list is empty.
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(nameId);
            // contentEquals compares against any CharSequence, so a styled or built text still
            // matches the plain name.
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHomeTabsHubOpensItsDetailsWithItsSubDevicesAndSensors() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.rvDeviceList);
        idleUntil(() -> rowOf(home, R.id.tvName, "Hall hub") != null);
        rowOf(home, R.id.tvName, "Hall hub").performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GatewayDetailsActivity.class.getName(), started.getComponent().getClassName());
        // The details screen gets the hub's UID as the "uid" extra of the intent.
        assertEquals("HUB1", started.getStringExtra("uid"));
        GatewayDetailsActivity details = Robolectric.buildActivity(GatewayDetailsActivity.class, started).setup().get();
        assertEquals("Hall hub", details.getTitle().toString());
        assertEquals("Online", ((TextView) details.findViewById(R.id.tvGatewayStatus)).getText().toString());
        RecyclerView hubs = details.getSupportFragmentManager().findFragmentById(R.id.fragmentHubs).requireView().findViewById(R.id.recyclerView);
        idleUntil(() -> rowOf(hubs, R.id.tvGatewayName, "Hall hub") != null);
        // One of two follows from S2 being stored with online set to false.
        assertEquals("1 of 2 sub-devices online", ((TextView) rowOf(hubs, R.id.tvGatewayName, "Hall hub").findViewById(R.id.tvDes)).getText().toString());
        RecyclerView sensors = details.getSupportFragmentManager().findFragmentById(R.id.fragmentSensors).requireView().findViewById(R.id.recyclerView);
        idleUntil(() -> rowOf(sensors, R.id.tvGatewayName, "Door") != null && rowOf(sensors, R.id.tvGatewayName, "Motion") != null);
        // The sensors list holds exactly the two sensors of HUB1.
        assertEquals(2, sensors.getAdapter().getItemCount());
    }

    @Test
    public void pullingToRefreshFetchesTheListAgainAndStopsTheSpinner() throws Exception {
        refreshed();
        // HUB2 is added after the first load, so it can only appear through the refresh below.
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB2").put("configName", "n10").put("nickName", "Attic hub"));
        RecyclerViewPullToRefresh refresh = host.findViewById(R.id.recyclerRefresh);

        refresh.startRefresh();
        // Two rows means HUB1 and HUB2; the camera is not listed among hubs.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anAccountWithoutHubsGetsTheHelpCardWhichOpensNothing() throws Exception {
        // Clears every account and device, then re-adds the account with only a camera, so it has
        // no hubs.
        SERVER.reset();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25"));
        DeviceManager.getInstance().refreshDeviceList();
        // Waits for one device in DeviceManager and a single row in the list, which is the help
        // card.
        idleUntil(() -> DeviceManager.getInstance().getDeviceListCopy().size() == 1 && list.getChildCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        View card = list.getChildAt(0);
        // The help card is recognised by its camera picture view.
        assertNotNull(card.findViewById(R.id.ivCameraPic));
        card.performClick();
        // Clicking the card starts no activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aRefreshThatFailsKeepsTheHubsShown() throws Exception {
        refreshed();
        // The next request to the device list path answers with status 500.
        SERVER.failNext("/v2/device/list", 500);
        RecyclerViewPullToRefresh refresh = host.findViewById(R.id.recyclerRefresh);

        refresh.startRefresh();
        idleUntil(() -> !refresh.isRefreshing());

        assertFalse(refresh.isRefreshing());
        // After the failed refresh HUB1 is still the single row.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
