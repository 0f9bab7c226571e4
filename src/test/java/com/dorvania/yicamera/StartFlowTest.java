/*
 * Signed out, the launcher, country-area and sign-in screens are walked in turn through the
 * intents each one starts. follow() reads the next intent an activity started and fully sets up
 * that screen. The order is fixed: each follow() comes after the tap that starts the next screen.
 * The last follow() must wait until sign-in has finished.
 */
package com.dorvania.yicamera;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.login.Forms;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signed out, the launcher leads through the sign-in to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * getNextStartedActivity consumes the intent. If none was started it returns null, and this
     * throws.
     */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Android intents name their target by class name, so the class is loaded from it to build
        // the activity.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void theLauncherSignsInThroughTheAreaAndSignInScreensAndOpensTheMainScreen() throws Exception {
        // Registers the account on the local server whose email and password are typed below.
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        // not the first start: the welcome video was seen (WelcomeVideoActivityTest)
        PreferenceHelper.getInstance().putInt("GUIDE_VERSION", 6);
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // Only create(): the signed-out launcher finishes inside onCreate and hands over to the
        // next screen.
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        assertTrue(launcher.isFinishing());

        Activity area = follow(launcher);
        area.findViewById(R.id.btnNext).performClick();
        Activity signIn = follow(area);
        // The agreement row is tapped before the sign-in tap, in the order a user would.
        signIn.findViewById(R.id.llUserAgreement).performClick();
        Forms.type(signIn, R.id.etEmail, "ann@example.com");
        Forms.type(signIn, R.id.etPassword, "secret12");
        signIn.findViewById(R.id.btnSignIn).performClick();
        // Sign-in completes off the click, so the looper is run until the screen finishes before
        // its next intent is read.
        idleUntil(signIn::isFinishing);

        Activity main = follow(signIn);
        assertEquals(MainActivity.class, main.getClass());
        assertFalse(main.isFinishing());
    }
}
