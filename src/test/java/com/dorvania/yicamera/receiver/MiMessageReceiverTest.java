package com.dorvania.yicamera.receiver;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import org.robolectric.RuntimeEnvironment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.base.PushDeviceInfo;
import com.syvolin.base.prefs.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 17, job 9: a MiPush alert posts its notification, and tapping it opens the alert. */
@RunWith(RobolectricTestRunner.class)
public class MiMessageReceiverTest {

    @After
    public void forgetThePush() {
        MiMessageReceiver.resetMiPush();
    }

    @Test
    public void anAlertPushIsNotifiedAndOpensTheAlertTab() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        assertEquals(20000, signIn("ann@example.com", "secret12"));
        Application app = RuntimeEnvironment.getApplication();
        MiPushMessage push = new MiPushMessage();
        push.setTitle("Porch");
        push.setDescription("Motion detected");
        push.getExtra().put("type", "0");
        push.getExtra().put("uid", "TNPUSAQ-111111-AAAAA");
        push.getExtra().put("eventtype", "1");
        push.getExtra().put("time", "1700000000");
        app.sendBroadcast(PushMessageReceiver.arrivedIntent(app, MiMessageReceiver.class, push));
        idleUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Porch", shadowOf(shown).getContentTitle().toString());

        shown.contentIntent.send();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(MiMessageReceiver.getIsMiPush());
        assertEquals(1700000000000L, MiMessageReceiver.getAlertTime());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity screen = controller.get();
        assertTrue(((RadioButton) screen.findViewById(R.id.rbAlertTab)).isChecked());
        // the push's camera is the one the app was opened from; the alert tab took the DID
        // stored for it (ALERT_MESSAGE_DEVICE_DID) as its device filter, and used it up
        assertEquals("TNPUSAQ-111111-AAAAA", PushDeviceInfo.deviceId);
        assertEquals("", PreferenceHelper.getInstance().getString("ALERT_MESSAGE_DEVICE_DID"));
        controller.pause().stop().destroy();
    }
}
