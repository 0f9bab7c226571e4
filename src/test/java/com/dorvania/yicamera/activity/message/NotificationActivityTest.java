package com.dorvania.yicamera.activity.message;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.MessageInfo;
import com.dorvania.yicamera.db.MessageManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void accountWithTwoMessages() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        addMessage("cam-1", "Porch", now - 7200);
        addMessage("cam-2", "", now - 3600);
        signIn("ann@example.com", "pw");
    }

    private void addMessage(String uid, String name, long time) throws Exception {
        SERVER.addMessage("10001", new JSONObject().put("msg_type", 1).put("msg_sub_type", 2).put("time", time)
                .put("uid", uid).put("user_id", "10001").put("name", name).put("extra", "{\"value\":[]}"));
    }

    private RecyclerView open(Class<? extends NotificationActivity> screen, int rows) throws Exception {
        int before = SERVER.received().size();
        NotificationActivity activity = Robolectric.buildActivity(screen).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil(() -> SERVER.received().size() > before && list.getAdapter().getItemCount() == rows);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String device(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvMessageDevice)).getText().toString();
    }

    private static boolean unread(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.vUnread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theAccountsNotificationsAreListedNewestFirstThenMarkedRead() throws Exception {
        RecyclerView list = open(NotificationActivity.class, 2);

        assertEquals("cam-2", device(list, 0));
        assertEquals("Porch", device(list, 1));
        assertTrue(unread(list, 0) && unread(list, 1));
        List<MessageInfo> stored = MessageManager.Companion.getInstance().queryMessages(0, 20);
        assertEquals(2, stored.size());
        assertTrue(stored.stream().allMatch(m -> m.getRead() == 1));

        // The messages screen asks only for what is newer than the newest stored message.
        addMessage("cam-3", "Garage", now - 60);
        list = open(MessageActivity.class, 3);
        CloudServer.Request last = SERVER.received().get(SERVER.received().size() - 1);
        assertEquals(String.valueOf(now - 3600 + 1), last.params.get("begin_time"));
        assertEquals("Garage", device(list, 0));
        assertTrue(unread(list, 0));
        assertTrue(!unread(list, 1) && !unread(list, 2));
    }

    @Test
    public void aFailedFetchListsTheStoredMessages() throws Exception {
        open(NotificationActivity.class, 2);
        addMessage("cam-3", "Garage", now - 60);
        SERVER.failNext("/v2/message/list", 500);

        RecyclerView list = open(NotificationActivity.class, 2);

        assertEquals("cam-2", device(list, 0));
        assertTrue(!unread(list, 0));
    }
}
