/*
 * Exercises the main screen signed in against the local SERVER. One test cycles its four bottom
 * tabs and waits for the matching fragment to become the visible one. Another turns on the chatbot
 * through the app config and follows its button into RobotActivity. The last checks that one back
 * press only warns and a second one closes the screen. Each test first registers account 10001 and
 * expects signIn to return 20000, and shown() is the shared probe for which tab is on screen.
 */
package com.dorvania.yicamera.activity;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.db.ConfigManager;
import com.dorvania.yicamera.fragment.AlertFragment;
import com.dorvania.yicamera.fragment.DeviceListFragment;
import com.dorvania.yicamera.fragment.UserProfileFragment;
import com.syvolin.base.h5.RobotActivity;
import com.syvolin.base.prefs.PreferenceHelper;
import com.syvolin.cloud.newCloud.fragment.CloudVideoFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and its chatbot button. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first fragment that is added, not hidden and placed in rlMainContent, or null if
     * none matches. A null fails every instanceof check, so idleUntil simply keeps waiting.
     */
    private static Fragment shown(MainActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.isAdded() && !fragment.isHidden() && fragment.getId() == R.id.rlMainContent) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void theTabsSwitchBetweenDevicesCloudAlertsAndMe() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        SERVER.addDevice("10001", new JSONObject().put("uid", "TNPUSAQ-111111-AAAAA").put("nickName", "Porch"));
        SERVER.addDevice("10001", new JSONObject().put("uid", "TNPUSAQ-222222-BBBBB").put("nickName", "Garden"));
        assertEquals(20000, signIn("ann@example.com", "secret12"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        // Fragment transactions commit on the looper, so the device list may not be shown yet when
        // setup returns; idleUntil runs it until the check holds.
        idleUntil(() -> shown(screen) instanceof DeviceListFragment);
        assertTrue(shown(screen) instanceof DeviceListFragment);

        // Each tab click goes through the same wait-then-assert pair, so the assertion never reads
        // a fragment from a transaction still pending.
        screen.findViewById(R.id.rbAlertTab).performClick();
        idleUntil(() -> shown(screen) instanceof AlertFragment);
        assertTrue(shown(screen) instanceof AlertFragment);

        screen.findViewById(R.id.rbMyTab).performClick();
        idleUntil(() -> shown(screen) instanceof UserProfileFragment);
        assertTrue(shown(screen) instanceof UserProfileFragment);

        screen.findViewById(R.id.rbCloudTab).performClick();
        idleUntil(() -> shown(screen) instanceof CloudVideoFragment);
        assertTrue(shown(screen) instanceof CloudVideoFragment);

        screen.findViewById(R.id.rbCameraTab).performClick();
        idleUntil(() -> shown(screen) instanceof DeviceListFragment);
        assertTrue(shown(screen) instanceof DeviceListFragment);
        // Moving the controller through pause, stop and destroy ends the activity's lifecycle
        // inside this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theChatbotButtonOfAPageTheChatbotServesOpensIt() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        assertEquals(20000, signIn("ann@example.com", "secret12"));
        // The config lists "home,discover" under chatbot; fetchAppConfig pulls it from SERVER
        // asynchronously.
        SERVER.setAppConfig(new JSONObject().put("chatbot", "home,discover"));
        ConfigManager.getInstance().fetchAppConfig();
        // MainActivity is built only once KEY_CONST_CHATBOT holds a value, so the screen sees the
        // fetched config when it sets up the button.
        idleUntil(() -> !PreferenceHelper.getInstance().getString("KEY_CONST_CHATBOT").isEmpty());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        View chatbot = screen.findViewById(R.id.ivChatbot);
        idleUntil(() -> chatbot.getVisibility() == View.VISIBLE);

        chatbot.performClick();
        // The click only queues an intent; the test builds RobotActivity from that intent itself
        // to see what it loads.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        RobotActivity robot = Robolectric.buildActivity(RobotActivity.class, opened).setup().get();
        // "10001" is the user id given to addAccount above, so the loaded page carries the
        // signed-in user.
        assertTrue(shadowOf(robot.getDWebView()).getLastLoadedUrl().contains("usrid=10001"));
    }

    @Test
    public void backTwiceLeavesOnceBackOnlyWarns() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        assertEquals(20000, signIn("ann@example.com", "secret12"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();
        // The first back press shows the others_exit_app toast and must leave the activity
        // running.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.others_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
