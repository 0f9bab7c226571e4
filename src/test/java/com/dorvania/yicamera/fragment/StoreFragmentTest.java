/*
 * Loads the store fragment against a local cloud server seeded with two store items, then checks
 * the list, the error panel and what a row tap opens. Setup adds an account and the two items,
 * only item 7 with a page link, and signs in. open attaches a fresh fragment, waits for the list
 * request and then for either rows or the error panel, and lays the list out so rows can be
 * clicked. The tests cover a good load, a server error answer and a request from a session the
 * server no longer holds.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.syvolin.base.h5.H5Activity;
import com.syvolin.base.ui.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.HomeHubsArea;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {
    /**
     * The activity from the last open call; tests read views and started intents from it.
     */
    private BaseActivity host;

    @Before
    public void storeOfTwoItems() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // Item 7 has a page link and item 8 has none; the third argument is empty for both.
        HomeHubsArea.addStoreItem("7", "Outdoor camera", "", "https://shop.example.com/outdoor");
        HomeHubsArea.addStoreItem("8", "Gift card", "", "");
        signIn("ann@example.com", "pw");
    }

    private RecyclerView open() throws InterruptedException {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StoreFragment()).commitNow();
        // Waits for the request itself, then idles the looper so its answer is handled before the
        // list is read.
        idleUntil(() -> SERVER.received().stream().anyMatch(r -> r.path.equals("/v2/store/list")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView list = host.findViewById(R.id.store_rv);
        // Stops on either outcome, rows or the error panel, so the same helper serves the failure
        // tests.
        idleUntil(() -> list.getAdapter().getItemCount() > 0 || host.findViewById(R.id.connect_fail_rl).getVisibility() == View.VISIBLE);
        // Measure and layout give the list child views to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void theStoreListLoadsForTheUserAndAnItemOpensItsPage() throws Exception {
        RecyclerView list = open();

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, host.findViewById(R.id.connect_fail_rl).getVisibility());
        CloudServer.Request request = SERVER.received().stream().filter(r -> r.path.equals("/v2/store/list")).findFirst().get();
        // The request carries the signed-in account's user id.
        assertEquals("10001", request.params.get("userid"));
        list.getChildAt(0).performClick();
        // A row with a link starts the web page activity, with the link as its path extra.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://shop.example.com/outdoor", started.getStringExtra("path"));
        // An item without a page opens nothing.
        list.getChildAt(1).performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aFailedRequestShowsTheErrorState() throws Exception {
        // Only the next list request is answered with status 500.
        SERVER.failNext("/v2/store/list", 500);

        RecyclerView list = open();

        assertEquals(View.VISIBLE, host.findViewById(R.id.connect_fail_rl).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aRefusedRequestShowsTheErrorStateToo() throws Exception {
        // The second reset follows the sign-in, so the server the fragment calls no longer holds
        // the account that session belongs to.
        SERVER.reset();
        SERVER.addAccount("bob@example.com", "pw", "10002", "tok-2", "secret-2");
        signIn("bob@example.com", "pw");
        SERVER.reset();

        RecyclerView list = open();

        assertEquals(View.VISIBLE, host.findViewById(R.id.connect_fail_rl).getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
