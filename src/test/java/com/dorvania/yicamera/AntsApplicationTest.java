/*
 * Robolectric creates AntsApplication and runs its onCreate before each test. The first test
 * checks what that start leaves set up: the singleton, the database, regions and screen size. The
 * second test seeds the old "profile" preferences, runs onCreate a second time and checks that
 * values were moved into PreferenceHelper.
 */
package com.dorvania.yicamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvania.yicamera.config.RegionConfig;
import com.dorvania.yicamera.room.AppDataBase;
import com.dorvania.yicamera.util.DisplayUtil;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AntsApplicationTest {

    @Test
    public void startRunsOnCreateToItsEnd() {
        AntsApplication application = (AntsApplication) RuntimeEnvironment.getApplication();
        assertSame(application, AntsApplication.getInstance2());
        assertNotNull(AppDataBase.Companion.peekInstance());
        // Pins the count of region entries RegionConfig loads.
        assertEquals(27, RegionConfig.locales.size());
        // With no country picked, the current locale is US and it maps to the USA server region.
        assertEquals("US", RegionConfig.getCurrentLocale().code);
        assertEquals("USA", RegionConfig.getServerRegion());
        assertTrue(DisplayUtil.screenWidth > 0);
        // The default Robolectric screen is portrait, so width must not exceed height.
        assertTrue(DisplayUtil.screenWidth <= DisplayUtil.screenHeight);
    }

    @Test
    public void profilePreferencesMoveIntoPreferenceHelper() {
        AntsApplication application = (AntsApplication) RuntimeEnvironment.getApplication();
        SharedPreferences profile = application.getSharedPreferences("profile", Context.MODE_PRIVATE);
        profile.edit().putString("USER_NAME", "ann").putInt("COUNT", 3).putLong("TIME", 5L)
                .putBoolean("FLAG", true).putFloat("RATIO", 1.5f).commit();

        // Robolectric already ran onCreate before the values were written, so it runs again here
        // to migrate them.
        application.onCreate();

        PreferenceHelper preferences = PreferenceHelper.getInstance();
        assertEquals("ann", preferences.getString("USER_NAME"));
        assertEquals(3, preferences.getInt("COUNT"));
        assertEquals(5L, preferences.getLong("TIME"));
        assertTrue(preferences.getBoolean("FLAG"));
        // getString does not return the float stored under RATIO as its text.
        assertEquals("", preferences.getString("RATIO"));
        // The old file is emptied once its values are moved.
        assertTrue(profile.getAll().isEmpty());
    }
}
