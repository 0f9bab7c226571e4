/*
 * Checks two gateway bind help screens through clicks alone. Before a screen is built, onNetwork
 * sets the shadow ConnectivityManager's active network to a connected network of the given type.
 * This lets the tutorial's Next react to Wi-Fi or mobile, so the tutorial test builds the screen
 * once for each type. The help test confirms the power light before Next finishes the screen with
 * a result.
 */
package com.dorvania.yicamera.activity.n10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.n10.bind.GatewayBindTutorialActivity;
import com.dorvania.yicamera.activity.n10.bind.GatewayConnectHelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GatewayBindStepsTest {

    /**
     * Replaces what getActiveNetworkInfo returns for the whole application with a connected,
     * available NetworkInfo of this type and subtype 0.
     */
    private static void onNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onWifiTheConfirmedTutorialGoesToTheSearchElseItFirstSendsToTheWifiSettings() {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        GatewayBindTutorialActivity tutorial = Robolectric.buildActivity(GatewayBindTutorialActivity.class).setup().get();
        // Next stays disabled until the llConnect confirmation is tapped.
        assertFalse(tutorial.findViewById(R.id.btn_next).isEnabled());
        tutorial.findViewById(R.id.llConnect).performClick();
        tutorial.findViewById(R.id.btn_next).performClick();
        assertEquals(NSDActivity.class.getName(),
                shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        onNetwork(ConnectivityManager.TYPE_MOBILE);
        tutorial = Robolectric.buildActivity(GatewayBindTutorialActivity.class).setup().get();
        tutorial.findViewById(R.id.llConnect).performClick();
        tutorial.findViewById(R.id.btn_next).performClick();
        // On mobile the first Next starts nothing; a second tap opens the system Wi-Fi settings,
        // checked by its action because that intent names no component.
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());
        tutorial.findViewById(R.id.btn_next).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tutorial).getNextStartedActivity().getAction());
    }

    @Test
    public void theConnectHelpEndsOkOnlyOnceThePowerLightIsConfirmed() {
        GatewayConnectHelpActivity help = Robolectric.buildActivity(GatewayConnectHelpActivity.class).setup().get();
        // Tapping Next twice without confirming the power light leaves the button disabled.
        help.findViewById(R.id.btn_next).performClick();
        help.findViewById(R.id.btn_next).performClick();
        assertFalse(help.findViewById(R.id.btn_next).isEnabled());

        help.findViewById(R.id.tvPowerLight).performClick();
        help.findViewById(R.id.btn_next).performClick();
        assertTrue(help.isFinishing());
        // GatewayBindTest feeds this RESULT_OK back to the search so that it searches again.
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
    }
}
