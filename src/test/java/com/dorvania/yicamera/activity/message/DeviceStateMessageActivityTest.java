package com.dorvania.yicamera.activity.message;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6 of issue 17: DeviceStateMessageActivity lists the account's device state messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateMessageActivityTest {

    @Test
    public void anOfflineMessageIsListedUnderItsDay() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addMessage("10001", new JSONObject().put("msg_type", 1).put("msg_sub_type", 0).put("time", now - 60)
                .put("uid", "cam-1").put("user_id", "10001").put("name", "Porch").put("extra", "{\"value\":[]}"));
        signIn("ann@example.com", "pw");

        DeviceStateMessageActivity activity = Robolectric.buildActivity(DeviceStateMessageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(activity.getString(R.string.album_today), ((TextView) list.getChildAt(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals(String.format(activity.getString(R.string.notification_offline), "Porch"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tvMessage)).getText().toString());
    }
}
