package com.dorvania.yicamera.activity.n10;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectHelpActivity;
import com.dorvania.yicamera.activity.n10.core.NsdSearcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import kotlin.Unit;
import standin.cloud.CloudServer;
import standin.gateway.StandInGateway;

@RunWith(RobolectricTestRunner.class)
public class GatewayBindTest {
    private StandInGateway gateway;
    private ActivityController<NSDActivity> search;

    @Before
    public void signInAnn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    @After
    public void stop() throws Exception {
        NsdSearcher.setAnnouncer(null);
        if (search != null) {
            search.pause().stop().destroy();
        }
        if (gateway != null) {
            gateway.close();
        }
    }

    /** The search's announcement reaches the gateway, which connects back; the app opens its session. */
    private ShadowActivity searchFor(StandInGateway found) {
        gateway = found;
        NsdSearcher.setAnnouncer(packet -> {
            found.announce(packet);
            return Unit.INSTANCE;
        });
        search = Robolectric.buildActivity(NSDActivity.class).setup();
        return shadowOf(search.get());
    }

    @Test
    public void aFoundGatewayIsBoundOverItsSessionAndTheStatusSaysSo() throws Exception {
        ShadowActivity shadow = searchFor(new StandInGateway("N10GW0001", false));
        idleUntil(() -> shadow.peekNextStartedActivity() != null);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(NSDBindStatusActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(gateway.heartbeats() >= 1);
        NSDBindStatusActivity status = Robolectric.buildActivity(NSDBindStatusActivity.class, next).setup().get();
        assertEquals("Bound: N10GW0001", ((TextView) status.findViewById(R.id.tvDeviceSn)).getText().toString());
    }

    @Test
    public void aGatewayThatDropsTheSessionLeadsToTheConnectHelp() throws Exception {
        ShadowActivity shadow = searchFor(new StandInGateway("N10GW0002", true));
        idleUntil(() -> shadow.peekNextStartedActivity() != null);

        assertEquals(GatewayConnectHelpActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
