/*
 * Checks how RegionConfig picks a server and a language tag from the chosen LocaleInfo. locale
 * finds an entry by code in RegionConfig.locales and throws an AssertionError for an unknown code.
 * Tests change the JVM default locale, and restoreLocale puts back the locale saved when the test
 * object was built, so later tests see it unchanged.
 */
package com.dorvania.yicamera.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.syvolin.base.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RegionConfigTest {
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    private static LocaleInfo locale(String code) {
        // The first entry whose code matches is returned.
        for (LocaleInfo info : RegionConfig.locales) {
            if (info.code.equals(code)) {
                return info;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void countryChangeKeepsTheServerChosenByHandOnlyForTheLoginCountry() {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        // These preferences record a server chosen by hand: login country DE with server USA.
        preferences.putBoolean("ManualChangeServer", true);
        preferences.putString("LoginSelectedCountry", "DE");
        preferences.putString("LoginServer", "USA");

        RegionConfig.setLocale(locale("DE"));
        assertEquals("USA", RegionConfig.getServerRegion());
        assertTrue(RegionFlags.usaEnabled);

        // SG is not the login country, so the hand choice is dropped and SG's own region SEA and
        // code SG apply.
        RegionConfig.setLocale(locale("SG"));
        assertEquals("SEA", RegionConfig.getServerRegion());
        assertEquals("SG", RegionConfig.getServerCode());
    }

    @Test
    public void languageTagFollowsTheCountry() {
        RegionConfig.setLocale(locale("FR"));
        Locale.setDefault(Locale.CANADA_FRENCH);
        // With FR chosen, a French default gives fr-FR and a Taiwan default gives zh-TW, while
        // Brazilian Portuguese falls back to en-US.
        assertEquals("fr-FR", RegionConfig.updateLanguage());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("zh-TW", RegionConfig.updateLanguage());
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("en-US", RegionConfig.updateLanguage());

        // With CN chosen, even a French default gives en-US.
        RegionConfig.setLocale(locale("CN"));
        Locale.setDefault(Locale.FRANCE);
        assertEquals("en-US", RegionConfig.updateLanguage());
    }
}
