/*
 * Covers the region picker shown before sign-in. open() builds the screen and lays out its
 * three-row list so row views exist. Picking a region other than the marked one and confirming the
 * dialog stores it as RegionConfig.pendingRegion and sets extraFlag. It then starts the
 * international sign-in with FLAG_ACTIVITY_CLEAR_TASK and finishes the screen. Tapping the already
 * marked row opens neither a dialog nor a screen. Both static RegionConfig fields are saved at
 * construction and put back after each test.
 */
package com.dorvania.yicamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.login.LoginPlatformInternationalActivity;
import com.dorvania.yicamera.config.RegionConfig;
import com.syvolin.babycam.BabyTestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the server region before signing in. */
@RunWith(RobolectricTestRunner.class)
public class RegionSelectCountryTest {
    /**
     * JUnit makes a new instance per test, so these fields capture the static values before that
     * test changes them.
     */
    private final String pending = RegionConfig.pendingRegion;
    private final boolean extraFlag = RegionConfig.extraFlag;

    /**
     * Restoring after every test keeps a region chosen here from leaking into later tests in the
     * same JVM.
     */
    @After
    public void restore() {
        RegionConfig.pendingRegion = pending;
        RegionConfig.extraFlag = extraFlag;
    }

    private static RegionSelectCountry open() {
        RegionSelectCountry screen = Robolectric.buildActivity(RegionSelectCountry.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Without an explicit measure and a 1080x1920 layout the RecyclerView creates no view
        // holders, and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return screen;
    }

    @Test
    public void anotherRegionConfirmedSignsOutAndOpensTheSignInOfThatServer() throws Exception {
        RegionSelectCountry screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // the detected region (index 0, the USA: the test locale is en-US) is marked
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 1 is not the marked row; the assertions below expect it to be the EU region.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        BabyTestScreens.clickDialogButton(screen, true);

        assertEquals("EU", RegionConfig.pendingRegion);
        assertTrue(RegionConfig.extraFlag);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginPlatformInternationalActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TASK bit is tested, so other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRegionAlreadyMarkedAsksNothing() {
        RegionSelectCountry screen = open();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // the test locale is en-US, whose server is the USA's: the first row is the one marked
        View marked = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, marked.findViewById(R.id.ivSelect).getVisibility());
        marked.performClick();
        // No SimpleDialogFragment means no confirmation was asked; a null next intent means
        // nothing was started.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
