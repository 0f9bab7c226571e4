/*
 * Checks the welcome video shown on the first start. One test builds the video screen directly and
 * waits for it to finish on its own. The other reaches it through MainActivity's launch intent and
 * taps skip. Both tests read the next started intent recorded on the Robolectric shadow. The
 * second test then starts a fresh MainActivity and checks that it no longer routes to the video.
 */
package com.dorvania.yicamera.activity.login;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first start's welcome video plays and goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoActivityTest {

    @Test
    public void theVideoPlaysToItsEndAndTheMainScreenOpens() throws Exception {
        // setup() runs create, start and resume, so playback has begun before idleUntil waits for
        // the screen to finish itself.
        WelcomeVideoActivity screen = Robolectric.buildActivity(WelcomeVideoActivity.class).setup().get();
        idleUntil(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Finishing also stores the guide version under GUIDE_VERSION; 0 is only the default read
        // when nothing was written, so 6 shows that the write happened.
        assertEquals(6, PreferenceHelper.getInstance().getInt("GUIDE_VERSION", 0));
    }

    @Test
    public void theFirstStartPlaysTheVideoWhoseSkipGoesOnPastIt() {
        Application application = RuntimeEnvironment.getApplication();
        // The package's launch intent makes MainActivity start as it would from the launcher, not
        // from an empty intent.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity launcher = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        // getNextStartedActivity pops the recorded intent, so each later call sees only screens
        // started after this one.
        Intent video = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeVideoActivity.class.getName(), video.getComponent().getClassName());

        WelcomeVideoActivity screen = Robolectric.buildActivity(WelcomeVideoActivity.class, video).setup().get();
        screen.findViewById(R.id.flSkip).performClick();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // the next start no longer plays it (signed out, it goes to the sign-in)
        Activity again = Robolectric.buildActivity(MainActivity.class, main).create().get();
        assertNotEquals(WelcomeVideoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
