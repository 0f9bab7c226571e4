package com.dorvania.yicamera.receiver;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.message.MessageAlertVideoPlayActivity;
import com.dorvania.yicamera.base.PushDeviceInfo;
import com.dorvania.yicamera.view.media.IjkVideoView;
import com.syvolin.base.prefs.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import standin.cloud.FaceTagArea;
import standin.cloud.HomeSceneArea;

/** A MiPush alert posts its notification, and tapping it opens the alert. */
@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest {

    @After
    public void forgetThePush() {
        MiMessageReceiver.resetMiPush();
    }

    @Test
    public void anAlertPushIsNotifiedAndOpensTheAlertTabWhereItsVideoPlays() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        SERVER.addDevice("10001", new JSONObject().put("uid", "TNPUSAQ-111111-AAAAA").put("did", "TNPUSAQ-111111-AAAAA")
                .put("nickName", "Porch").put("configName", "y25"));
        long seconds = System.currentTimeMillis() / 1000 - 60;
        String key = "0123456789abcdef0123456789abcdef";
        HomeSceneArea.addAlert("10001", new JSONObject().put("alertId", "p1").put("uid", "TNPUSAQ-111111-AAAAA")
                .put("did", "TNPUSAQ-111111-AAAAA").put("type", 2).put("time", seconds * 1000).put("videoPwd", key)
                .put("videoUrl", FaceTagArea.serveAlertFile("p1.mp4", "video/mp4", new byte[]{1, 2, 3}, key)));
        assertEquals(20000, signIn("ann@example.com", "secret12"));
        // as on a phone where the push comes long after the start: the device list is loaded
        com.dorvania.yicamera.db.DeviceManager.getInstance().fetchMyDevices().blockingFirst();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(new File(app.getFilesDir(), "alert/p1.mp4").getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        MiPushMessage push = new MiPushMessage();
        push.setTitle("Porch");
        push.setDescription("Motion detected");
        push.getExtra().put("type", "0");
        push.getExtra().put("uid", "TNPUSAQ-111111-AAAAA");
        push.getExtra().put("eventtype", "1");
        push.getExtra().put("time", String.valueOf(seconds));
        app.sendBroadcast(PushMessageReceiver.arrivedIntent(app, MiMessageReceiver.class, push));
        idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Porch", shadowOf(shown).getContentTitle().toString());

        shown.contentIntent.send();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(MiMessageReceiver.getIsMiPush());
        assertEquals(seconds * 1000, MiMessageReceiver.getAlertTime());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity screen = controller.get();
        assertTrue(((RadioButton) screen.findViewById(R.id.rbAlertTab)).isChecked());
        // the push's camera is the one the app was opened from; the alert tab took the DID
        // stored for it (ALERT_MESSAGE_DEVICE_DID) as its device filter, and used it up
        assertEquals("TNPUSAQ-111111-AAAAA", PushDeviceInfo.deviceId);
        assertEquals("", PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID"));
        // the alert tab finds the pushed alert in its list and opens it in the player, which plays it
        // (its header load is posted 100 ms later, and while the list has not the alert yet it looks
        // again 3 s later: the clock moves on as fast as the rounds' real time, so the loads on
        // other threads keep up with the looks)
        idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        MessageAlertVideoPlayActivity player = Robolectric.buildActivity(MessageAlertVideoPlayActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        idleUntil(() -> player.findViewById(R.id.videoView) != null && ((IjkVideoView) player.findViewById(R.id.videoView)).isPlaying());
        controller.pause().stop().destroy();
    }
}
