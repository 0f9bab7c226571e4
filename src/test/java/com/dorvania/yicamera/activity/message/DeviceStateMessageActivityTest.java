/*
 * Checks the device state message list reached from MainActivity's Me tab, after registering an
 * account on SERVER and signing in. The first test adds one offline message and follows the tab's
 * clicks to the screen. It then lays out the RecyclerView so row views exist and reads the date
 * header and the worded message. The second test opens the screen with no messages. Through
 * reflection on AlertPullToRefresh's private refreshing flag and footerRefreshing method, it
 * starts a pull for older messages and checks that the refresh ends.
 */
package com.dorvania.yicamera.activity.message;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.view.AlertPullToRefresh;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The Me tab's notifications (DeviceStateMessageActivity) list the account's device state messages, worded. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateMessageActivityTest {

    @Test
    public void theMeTabsNotificationsListAnOfflineMessageUnderItsDay() throws Exception {
        // Message times are in seconds, so now minus 60 dates the message one minute ago, which
        // the list groups under today.
        long now = System.currentTimeMillis() / 1000;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        // This type and sub type pair is what the screen words with notification_offline, filled
        // with the name Porch.
        SERVER.addMessage("10001", new JSONObject().put("msg_type", 1).put("msg_sub_type", 0).put("time", now - 60)
                .put("uid", "cam-1").put("user_id", "10001").put("name", "Porch").put("extra", "{\"value\":[]}"));
        signIn("ann@example.com", "pw");

        // the Me tab's "Notifications"
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbMyTab).performClick();
        // Runs the work the tab switch posted before the Notifications row is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.llMessage).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceStateMessageActivity.class.getName(), opened.getComponent().getClassName());

        DeviceStateMessageActivity activity = Robolectric.buildActivity(DeviceStateMessageActivity.class, opened).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Two items are expected: the day header row and the one message row.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Robolectric does no layout on its own; measuring and laying the list out makes it create
        // the child views that getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(activity.getString(R.string.album_today), ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.notification_offline), "Porch"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvMessage)).getText().toString());
    }

    /** With no messages, a pull for older ones ends its refresh (it threw on the empty list). */
    @Test
    public void aPullForOlderMessagesWithNoneLoadedEndsItsRefresh() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        signIn("ann@example.com", "pw");
        DeviceStateMessageActivity activity = Robolectric.buildActivity(DeviceStateMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceStateMessageActivity.class)).setup().get();
        AlertPullToRefresh pull = activity.findViewById(R.id.recyclerRefresh);
        // refreshing is private, so it is read by reflection; getDeclaredField finds only fields
        // declared on AlertPullToRefresh itself.
        Field refreshing = AlertPullToRefresh.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        // the screen's first load (a header refresh) has ended
        idleUntil(() -> {
            try {
                return !refreshing.getBoolean(pull);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        // the pull up's own start (a drag on an empty list)
        Method pullUp = AlertPullToRefresh.class.getDeclaredMethod("footerRefreshing");
        pullUp.setAccessible(true);
        // footerRefreshing is invoked directly because the test makes no drag gesture on the empty
        // list.
        pullUp.invoke(pull);
        ShadowLooper.idleMainLooper();
        // Once the posted work has run, refreshing must be false again and the list must still
        // hold zero items.
        assertFalse(refreshing.getBoolean(pull));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
