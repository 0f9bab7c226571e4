package com.dorvania.yicamera.activity.login;

import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 17, job 1: the welcome video plays and goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoActivityTest {

    @Test
    public void theVideoPlaysToItsEndAndTheMainScreenOpens() throws Exception {
        WelcomeVideoActivity screen = Robolectric.buildActivity(WelcomeVideoActivity.class).setup().get();
        idleUntil(screen::isFinishing);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, PreferenceHelper.getInstance().getInt("GUIDE_VERSION", 0));
    }

    @Test
    public void skipOpensTheMainScreenAtOnce() {
        WelcomeVideoActivity screen = Robolectric.buildActivity(WelcomeVideoActivity.class).setup().get();
        screen.findViewById(R.id.flSkip).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
