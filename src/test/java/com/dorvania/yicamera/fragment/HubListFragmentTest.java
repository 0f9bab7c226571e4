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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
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
    private RecyclerView list;

    @Before
    public void accountWithACameraAndAHubOfTwoSensors() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB1").put("configName", "n10").put("nickName", "Hall hub")
                .put("subDeviceIds", "S1,S2"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "S1").put("configName", "n20").put("nickName", "Door")
                .put("parentUid", "HUB1"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "S2").put("configName", "n30").put("nickName", "Motion")
                .put("parentUid", "HUB1").put("online", false));
        signIn("ann@example.com", "pw");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HubListFragment()).commitNow();
        list = host.findViewById(R.id.recyclerView);
    }

    private void refreshed() throws InterruptedException {
        DeviceManager.getInstance().refreshDeviceList();
        idleUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.tvGatewayName) != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theAccountsHubsAreListedAndATapOpensTheHubsDetails() throws Exception {
        refreshed();

        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Hall hub", ((TextView) row.findViewById(R.id.tvGatewayName)).getText().toString());
        assertEquals("1 of 2 sub-devices online", ((TextView) row.findViewById(R.id.tvDes)).getText().toString());
        row.performClick();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GatewayDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("HUB1", started.getStringExtra("uid"));
        GatewayDetailsActivity details = Robolectric.buildActivity(GatewayDetailsActivity.class, started).setup().get();
        assertEquals("Hall hub", details.getTitle().toString());
        assertEquals("Online", ((TextView) details.findViewById(R.id.tvGatewayStatus)).getText().toString());
        LinearLayout subDevices = details.findViewById(R.id.llSubDevices);
        assertEquals("Door: Online", ((TextView) subDevices.getChildAt(0)).getText().toString());
        assertEquals("Motion: Offline", ((TextView) subDevices.getChildAt(1)).getText().toString());
    }

    @Test
    public void pullingToRefreshFetchesTheListAgainAndStopsTheSpinner() throws Exception {
        refreshed();
        SERVER.addDevice("10001", new JSONObject().put("uid", "HUB2").put("configName", "n10").put("nickName", "Attic hub"));
        RecyclerViewPullToRefresh refresh = host.findViewById(R.id.recyclerRefresh);

        refresh.startRefresh();
        idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anAccountWithoutHubsGetsTheHelpCardWhichOpensNothing() throws Exception {
        SERVER.reset();
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM1").put("configName", "y25"));
        DeviceManager.getInstance().refreshDeviceList();
        idleUntil(() -> DeviceManager.getInstance().getDeviceListCopy().size() == 1 && list.getChildCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        View card = list.getChildAt(0);
        assertNotNull(card.findViewById(R.id.ivCameraPic));
        card.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aRefreshThatFailsKeepsTheHubsShown() throws Exception {
        refreshed();
        SERVER.failNext("/v2/device/list", 500);
        RecyclerViewPullToRefresh refresh = host.findViewById(R.id.recyclerRefresh);

        refresh.startRefresh();
        idleUntil(() -> !refresh.isRefreshing());

        assertFalse(refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
