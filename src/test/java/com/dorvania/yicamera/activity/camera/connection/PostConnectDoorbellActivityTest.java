/*
 * Drives the doorbell's post-connect steps under Robolectric, from the host screen's pager to its
 * power source page and then through either the battery or the wired branch. Each branch's last
 * screen must return RESULT_OK, and passing that result back must finish both the branch screen
 * and the host. The helpers are used in order: atThePowerSource builds and walks the host,
 * usePower picks a source and captures the intent it starts, and endsTheSetUp feeds the results
 * back up. Every tap goes through tap, which clicks inside the fragment of the current ViewPager2
 * page and drains the main looper before and after the click.
 */
package com.dorvania.yicamera.activity.camera.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.install.InstallDoorbellActivity;
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.battery.BatterySourceActivity;
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.WiringPrepareActivity;
import com.dorvania.yicamera.activity.camera.doorbell.postconnect.power.wired.digital.DigitalChimeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PostConnectDoorbellActivityTest {

    /** The steps' screen, on its power source page; back returns a step on the way. */
    private static PostConnectDoorbellActivity atThePowerSource() {
        // setup() runs the create-to-resume lifecycle and visible() attaches the window, so the
        // pager lays out the page fragments that tap looks up.
        ActivityController<PostConnectDoorbellActivity> steps =
                Robolectric.buildActivity(PostConnectDoorbellActivity.class).setup().visible();
        PostConnectDoorbellActivity host = steps.get();
        ViewPager2 pager = host.findViewById(R.id.postConnectDoorbellViewPager);

        // Each next tap moves the pager one page, from 0 to 1 here and then to 2;
        // useThisBackplateButton on page 2 moves it to 3, the power source page.
        tap(host, R.id.nextButton);          // tools
        assertEquals(1, pager.getCurrentItem());
        tap(host, R.id.nextButton);          // camera range
        tap(host, R.id.useThisBackplateButton);
        assertEquals(3, pager.getCurrentItem());
        // Back from page 3 must go to page 2 rather than close the screen; the second backplate
        // tap returns to page 3 so the caller starts on the power page.
        host.onBackPressed();
        assertEquals(2, pager.getCurrentItem());
        tap(host, R.id.useThisBackplateButton);
        return host;
    }

    /** Chooses the power source and checks the screen of its steps is started; returns its intent. */
    private static Intent usePower(PostConnectDoorbellActivity host, int source, Class<? extends Activity> steps) {
        // The source row must be chosen before usePowerButton; the branch screen it starts is
        // recorded by Robolectric rather than launched.
        tap(host, source);
        tap(host, R.id.usePowerButton);
        // getNextStartedActivity takes the intent off the shadow's queue, so it is returned for
        // the test to build the branch screen with and later to reply to.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(steps.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The last step's RESULT_OK passes through the power steps to the host: the set-up ends on the home tab. */
    private static void endsTheSetUp(Activity steps, Intent last, PostConnectDoorbellActivity host, Intent power) {
        // receiveResult delivers onActivityResult for the request that started `last`, so the
        // branch screen must finish to pass the OK on; the same is then done one level up with the
        // intent the host started.
        shadowOf(steps).receiveResult(last, Activity.RESULT_OK, null);
        assertTrue(steps.isFinishing());
        shadowOf(host).receiveResult(power, Activity.RESULT_OK, null);
        assertTrue(host.isFinishing());
    }

    @Test
    public void theBatteryStepsEndWithTheDoorbellInstalledAndCloseTheSteps() {
        PostConnectDoorbellActivity host = atThePowerSource();
        Intent battery = usePower(host, R.id.batteryLayout, BatterySourceActivity.class);

        ActivityController<BatterySourceActivity> batterySteps =
                Robolectric.buildActivity(BatterySourceActivity.class, battery).setup().visible();
        // Both taps go to batterySourceViewPager's current page, moving it from page 0 to page 2
        // before the install screen is started.
        tap(batterySteps.get(), R.id.nextButton);
        tap(batterySteps.get(), R.id.nextButton);
        Intent install = shadowOf(batterySteps.get()).getNextStartedActivity();
        assertEquals(InstallDoorbellActivity.class.getName(), install.getComponent().getClassName());

        // the last step: the doorbell installed ends the set-up with RESULT_OK
        ActivityController<InstallDoorbellActivity> installing =
                Robolectric.buildActivity(InstallDoorbellActivity.class, install).setup();
        installing.get().findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(installing.get()).getResultCode());
        endsTheSetUp(batterySteps.get(), install, host, battery);
    }

    @Test
    public void theWiredStepsEndWithTheChimeWiredAndCloseTheSteps() {
        PostConnectDoorbellActivity host = atThePowerSource();
        Intent wired = usePower(host, R.id.wiredLayout, WiringPrepareActivity.class);

        WiringPrepareActivity wiring = Robolectric.buildActivity(WiringPrepareActivity.class, wired).setup().visible().get();
        tap(wiring, R.id.nextButton);
        // The chime choice is made on wiringPaperViewPager's page after the first next tap; the
        // second next tap then starts DigitalChimeActivity.
        tap(wiring, R.id.digitalChimeTextView);
        tap(wiring, R.id.nextButton);
        Intent chime = shadowOf(wiring).getNextStartedActivity();
        assertEquals(DigitalChimeActivity.class.getName(), chime.getComponent().getClassName());
        DigitalChimeActivity digital = Robolectric.buildActivity(DigitalChimeActivity.class, chime).setup().get();
        digital.findViewById(R.id.nextButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(digital).getResultCode());
        endsTheSetUp(wiring, chime, host, wired);
    }

    /** Taps the view of the pager's page on screen (ViewPager2 keeps its pages as fragments "f<position>"). */
    private static void tap(androidx.fragment.app.FragmentActivity activity, int id) {
        // Draining the main looper first lets pending page changes settle, so getCurrentItem and
        // the fragment tag match the page on screen.
        shadowOf(Looper.getMainLooper()).idle();
        int position = -1;
        // The three ids cover the host, battery and wired pagers; if several are found the last
        // one wins, and if none is, position stays -1, "f-1" matches no fragment and the click
        // fails with a NullPointerException.
        for (int pager : new int[]{R.id.postConnectDoorbellViewPager, R.id.batterySourceViewPager,
                R.id.wiringPaperViewPager}) {
            View view = activity.findViewById(pager);
            if (view != null) {
                position = ((ViewPager2) view).getCurrentItem();
            }
        }
        // Example: with the host pager on page 3 the tag is "f3"; requireView throws if that
        // fragment has no view yet.
        androidx.fragment.app.Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        page.requireView().findViewById(id).performClick();
        // Draining again runs the click's posted work, such as a page change or a started
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
