package com.dorvania.yicamera.activity.cable;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvania.yicamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import standin.cloud.CloudServer;
import standin.cloud.GatewayArea;

@RunWith(RobolectricTestRunner.class)
public class CableBindTest {

    @Test
    public void theBindStatusIsPolledUntilTheCableCameraIsBound() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
        CableConnectHelpActivity help = Robolectric.buildActivity(CableConnectHelpActivity.class).setup().get();
        help.findViewById(R.id.btn_next).performClick();
        Intent wait = shadowOf(help).getNextStartedActivity();
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(CableNSDActivity.class, wait).setup().get());

        idleUntil(() -> GatewayArea.cablePolls() >= 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.peekNextStartedActivity());

        GatewayArea.plugCable("10001", "CABLE0001");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idleUntil(() -> shadow.peekNextStartedActivity() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(2, GatewayArea.cablePolls());
        CableBindStatusActivity status = Robolectric.buildActivity(CableBindStatusActivity.class, next).setup().get();
        assertEquals("Bound: CABLE0001", ((TextView) status.findViewById(R.id.tvDeviceSn)).getText().toString());
    }
}
