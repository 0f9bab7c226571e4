package com.dorvania.yicamera.fragment;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.bean.AlertInfo;
import com.dorvania.yicamera.db.DeviceManager;
import com.dorvania.yicamera.util.TimeUtil;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.base.ui.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;
import standin.cloud.HomeSceneArea;

/** Job 6 of issue 17: the alert tab lists the stand-in's alerts, and one opens the alert player. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    @Test
    public void theAlertsOfTheAccountAreListedAndAPhotoAlertOpensThePlayer() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        SERVER.addDevice("10001", new JSONObject().put("uid", "CAM-D1").put("did", "D1")
                .put("nickName", "Porch").put("configName", "y25"));
        long today = TimeUtil.parseMillis(TimeUtil.getTodayString() + "000000");
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "a1").put("uid", "CAM-D1")
                .put("did", "D1").put("type", 1).put("time", today + 3_600_000L));
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "a2").put("uid", "CAM-D1")
                .put("did", "D1").put("type", 13).put("time", today + 7_200_000L));
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        PreferenceHelper.getInstance().putString("USER_NAME", "ann@example.com");
        DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        MessageFragment messages = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, messages).commitNow();

        messages.refresh();
        // A refresh starts the header pull, whose load is posted 100 ms later
        // (BaseMessageFragment.HeaderRefreshListener): the fake clock is moved past it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        idleUntil(() -> messages.items.size() == 2);
        RecyclerView list = messages.requireView().findViewById(R.id.cameraAlertList);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Row 0 is the header; the newest alert (the photo, type 13) comes first.
        assertEquals("Porch", ((TextView) list.getChildAt(1).findViewById(R.id.messageNickname)).getText().toString());
        assertEquals(host.getString(R.string.alert_detected_yiphoto),
                ((TextView) list.getChildAt(1).findViewById(R.id.messageItemSmg)).getText().toString());

        list.getChildAt(1).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageAlertVideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("a2", ((AlertInfo) started.getSerializableExtra("alertInfo")).alertId);
        assertEquals(1, ((AlertInfo) messages.items.get(0)).status);
    }
}
