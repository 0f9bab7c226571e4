/*
 * Drives the Cove pincode keypad and the by-pass countdown screen under Robolectric against
 * SERVER, and checks the Cove status the server keeps for user 10001. Each test signs in with
 * pincode 2580 on the server. The disarming test taps digits through the keypad's RecyclerView.
 * The by-pass tests start from a stay arming and advance the main looper's clock until the screen
 * finishes, with the arming confirmed on the server first or left unconfirmed.
 */
package com.dorvania.yicamera.activity.cove;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.cloud.CloudServer;
import standin.cloud.DoorbellArea;

/** The Cove disarming and by-pass arming screens against the cloud stand-in (pincode 2580). */
@RunWith(RobolectricTestRunner.class)
public class CoveArmingTest {
    /**
     * Runs before each test, so every screen starts signed in, with the server holding pincode
     * 2580 for user 10001.
     */
    @Before
    public void signedIn() throws Exception {
        SERVER.addAccount("ann@example.com", "pw", "10001", "tok-1", "secret-1");
        DoorbellArea.setPincode("10001", "2580");
        // Asserting the result makes a failed sign-in stop the test here rather than show up later
        // as a screen error.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "pw"));
    }

    private static void type(Activity screen, String code) {
        RecyclerView keys = screen.findViewById(R.id.rvKeyboard);
        // Measuring and laying out the list makes it create its view holders; without this,
        // findViewHolderForAdapterPosition finds none and the click fails.
        keys.measure(1080, 1920);
        keys.layout(0, 0, 1080, 1920);
        for (char digit : code.toCharArray()) {
            // Keys 1 to 9 sit at positions 0 to 8 and 0 sits at position 10, so "2580" taps
            // positions 1, 4, 7 and 10.
            keys.findViewHolderForAdapterPosition(digit == '0' ? 10 : digit - '1').itemView.performClick();
        }
    }

    @Test
    public void disarmingRefusesAWrongPincodeAndCancelsTheArmingWithTheRightOne() throws Exception {
        Intent intent = new Intent().putExtra("SCENE_ARM_CANCEL", true);
        CoveDisarmingActivity screen = Robolectric.buildActivity(CoveDisarmingActivity.class, intent).setup().get();

        type(screen, "1234");
        // The server judges the code, so the test waits for the tip text to change before checking
        // that the screen stays open.
        idleUntil(() -> ((android.widget.TextView) screen.findViewById(R.id.tvTip)).getText().toString().startsWith("Wrong"));
        assertFalse(screen.isFinishing());

        type(screen, "2580");
        idleUntil(screen::isFinishing);
        // The right pincode leaves status 1 on the server, and the screen returns RESULT_OK with
        // the cancel flag set.
        assertEquals(Integer.valueOf(1), DoorbellArea.coveStatusOf("10001"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("SCENE_ARM_CANCEL_RESULT", false));
    }

    private CoveByPassCountActivity byPassToStay() throws InterruptedException {
        Intent intent = new Intent().putExtra("DEVICE_STATE_SCENE", 2);
        CoveByPassCountActivity screen = Robolectric.buildActivity(CoveByPassCountActivity.class, intent).setup().get();
        // Waits until the server holds status 2, the stay status, so the countdown starts from a
        // stay arming.
        idleUntil(() -> Integer.valueOf(2).equals(DoorbellArea.coveStatusOf("10001")));
        return screen;
    }

    /** Lets the screen's clock run a second at a time (its requests answer in between) until it ends. */
    private static void runUntilFinished(Activity screen) throws InterruptedException {
        // The bound of 120 seconds keeps a screen that never finishes from hanging the test; the
        // caller's result assertions then fail instead.
        for (int second = 0; second < 120 && !screen.isFinishing(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
    }

    @Test
    public void byPassArmsAndEndsWhenTheArmingIsConfirmed() throws Exception {
        CoveByPassCountActivity screen = byPassToStay();
        // Confirming on the server before the clock runs lets the countdown see the arming
        // confirmed, so it ends with RESULT_OK and status 2 kept.
        DoorbellArea.confirmArming("10001");
        runUntilFinished(screen);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Integer.valueOf(2), DoorbellArea.coveStatusOf("10001"));
    }

    @Test
    public void anArmingNotConfirmedInItsPrepareTimeIsReverted() throws Exception {
        CoveByPassCountActivity screen = byPassToStay();
        // Nothing confirms the arming here, so the countdown runs out, the screen cancels and the
        // server status falls back to 1.
        runUntilFinished(screen);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(Integer.valueOf(1), DoorbellArea.coveStatusOf("10001"));
    }
}
