/*
 * Drives the alert list fragment against a local cloud server that setup seeds with one account,
 * two cameras and five alerts. It then checks which alerts the fragment lists and what its delete
 * leaves on the server. Setup signs in and loads the devices before the fragment is attached, and
 * each test calls refresh first. shown waits for a load to finish and reads the listed ids in
 * order. choose applies a camera or category filter through the same calls a tap makes. Each
 * delete is checked both on the server's remaining alert ids and on the list.
 */
package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.View;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.cloud.CloudServer;
import standin.cloud.HomeSceneArea;

/**
 * The alert tab's list (MessageFragment) against the cloud stand-in: cameras D1 and D2, four
 * alerts of today (a5 of type 1, motion's companion code) and one of yesterday.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    /**
     * Attached to a fresh host activity in setup; the tests read its items, filter rows and
     * selection directly.
     */
    private MessageFragment messages;

    @Before
    public void signedInWithAlerts() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        for (String did : new String[]{"D1", "D2"}) {
            SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-" + did).put("did", did)
                    .put("nickName", "Cam " + did).put("configName", "y25"));
        }
        // Today's date string with a zero time, parsed to millis. Alerts are offset from it, so a4
        // (one hour before) falls on yesterday and the other four on today, from +30 min (a5) to
        // +3 h (a3).
        long today = TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000");
        addAlert("a1", "D1", 2, today + 3_600_000L);
        addAlert("a2", "D2", 2, today + 7_200_000L);
        addAlert("a3", "D1", 4, today + 10_800_000L);
        addAlert("a4", "D1", 2, today - 3_600_000L);
        addAlert("a5", "D1", 1, today + 1_800_000L);
        // Sign-in must succeed, and blockingFirst waits until the device list is fetched, before
        // the fragment is created.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        messages = new MessageFragment();
        // commitNow attaches the fragment at once, so its view exists for the filter clicks.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();
    }

    private void addAlert(String id, String did, int type, long time) throws Exception {
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", id).put("uid", "CAM-" + did)
                .put("did", did).put("type", type).put("time", time));
    }

    private List<String> shown(int count) throws InterruptedException {
        // Runs 200 ms of the main looper's queued and delayed work. idleUntil then waits for the
        // expected count and for both the header and footer refresh to finish, so a half-loaded
        // page is never read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        idleUntil(() -> messages.items.size() == count && messages.isFooterRefreshSuccess && messages.isHeaderRefreshSuccess);
        List<String> ids = new ArrayList<>();
        for (AlertInfo alert : messages.items) {
            ids.add(alert.alertId);
        }
        return ids;
    }

    /** Opens the filter of the bar's text view filter and picks the row whose value is value. */
    private void choose(int filter, String value) {
        // The click opens the filter and fills filterItems, whose pairs hold each row's value in
        // second. The matching row is then picked by index, and a value with no row fails the
        // test.
        messages.requireView().findViewById(filter).performClick();
        for (int i = 0; i < messages.filterItems.size(); i++) {
            if (value.equals(messages.filterItems.get(i).second)) {
                messages.clickFilterItem(i);
                return;
            }
        }
        throw new AssertionError("no filter row " + value);
    }

    @Test
    public void aPageOfTheChosenCameraAndCategoryLoadsAndAnAlertIsDeletedThere() throws Exception {
        messages.refresh();
        // Newest first, and only today's: a4, from yesterday, is left out.
        assertEquals(Arrays.asList("a3", "a2", "a1", "a5"), shown(4));

        choose(R.id.cameraTypeText, "D1");
        assertEquals(Arrays.asList("a3", "a1", "a5"), shown(3));
        // Category 2 still lists a5 of type 1 beside a1, while a3 of type 4 drops out.
        choose(R.id.cameraDynamic, "2");
        assertEquals(Arrays.asList("a1", "a5"), shown(2));

        // Press position 1 takes the first listed alert, a1 here, as the server's remaining ids
        // below show.
        messages.onItemPress(null, 1);
        messages.deleteSelected();
        // The delete reaches the server asynchronously; waiting for four ids keeps the assertion
        // from racing it.
        idleUntil(() -> HomeSceneArea.alertIdsOf("10001").size() == 4);
        assertEquals(Arrays.asList("a2", "a3", "a4", "a5"), HomeSceneArea.alertIdsOf("10001"));
        assertEquals(Arrays.asList("a5"), shown(1));
    }

    /** Marking all read (nothing selected) leaves the selection empty for the next delete. */
    @Test
    public void afterAllAreMarkedReadADeleteTakesOnlyTheChosenAlert() throws Exception {
        messages.refresh();
        assertEquals(Arrays.asList("a3", "a2", "a1", "a5"), shown(4));
        // Called with nothing selected, so the selection stays empty and the next delete removes
        // only a3, the alert at position 1.
        messages.markSelectedRead();

        messages.onItemPress(null, 1);
        messages.deleteSelected();
        idleUntil(() -> HomeSceneArea.alertIdsOf("10001").size() < 5);
        assertEquals(Arrays.asList("a1", "a2", "a4", "a5"), HomeSceneArea.alertIdsOf("10001"));
        assertEquals(Arrays.asList("a2", "a1", "a5"), shown(3));
    }

    @Test
    public void anAlertTheCloudDoesNotDeleteStaysListed() throws Exception {
        messages.refresh();
        shown(4);
        messages.onItemPress(null, 2);
        // With the selected alert's id changed, the cloud deletes nothing, and the test waits for
        // the toast that reports it.
        messages.selectedMessages.get(0).alertId = "not-there";
        messages.deleteSelected();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        // All five alerts remain on the server, the list keeps its four rows and the alert stays
        // selected.
        assertEquals(5, HomeSceneArea.alertIdsOf("10001").size());
        assertEquals(4, messages.items.size());
        assertEquals(1, messages.selectedMessages.size());
    }
}
