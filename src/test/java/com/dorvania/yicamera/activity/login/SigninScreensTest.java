/*
 * Covers the area choice that routes to a sign-in screen, and the sign-in screen reached for
 * China. Locales are looked up by code in RegionConfig.locales and set directly instead of through
 * the picker; the locale at the start of each test is restored after it. The sign-in tests fill
 * the account and password fields, then check the signed-in user and the next screen, and check
 * that an empty password sends no login request.
 */
package com.dorvania.yicamera.activity.login;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.CountrySelectActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.config.RegionConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SigninScreensTest {
    private final LocaleInfo start = RegionConfig.getCurrentLocale();

    @After
    public void restoreLocale() {
        RegionConfig.setLocale(start);
    }

    private static LocaleInfo locale(String code) {
        for (LocaleInfo info : RegionConfig.locales) {
            if (info.code.equals(code)) {
                return info;
            }
        }
        // The AssertionError names the code that is missing from the list.
        throw new AssertionError(code);
    }

    @Test
    public void theAreaChosenIsShownAndLeadsToTheSignInOfItsServer() {
        LoginAreaSelectActivity screen = Robolectric.buildActivity(LoginAreaSelectActivity.class).setup().get();
        screen.findViewById(R.id.llCountry).performClick();
        // The picker is started for a result, so its answer comes back through receiveResult.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CountrySelectActivity.class.getName(), picker.getComponent().getClassName());

        // the picker keeps the choice in RegionConfig and returns RESULT_OK
        RegionConfig.setLocale(locale("DE"));
        // An empty result intent is enough because the screen reads the choice from RegionConfig,
        // which was set above.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals(locale("DE").english, ((TextView) screen.findViewById(R.id.tvCountry)).getText().toString());
        screen.findViewById(R.id.btnNext).performClick();
        // A non-China area leads to the class named by INTERNATIONAL_LOGIN, and the area screen
        // finishes.
        assertEquals(LoginAreaSelectActivity.INTERNATIONAL_LOGIN,
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // The CN locale routes Next to LoginPlatformActivity instead.
        RegionConfig.setLocale(locale("CN"));
        screen = Robolectric.buildActivity(LoginAreaSelectActivity.class).setup().get();
        screen.findViewById(R.id.btnNext).performClick();
        assertEquals(LoginPlatformActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void fill(Activity screen, String account, String password) {
        // On this screen the account field is etAccount, where the international screen uses
        // etEmail.
        Forms.type(screen, R.id.etAccount, account);
        Forms.type(screen, R.id.etPassword, password);
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void theRightPasswordSignsInAndOpensTheMainScreen() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        LoginPlatformActivity screen = Robolectric.buildActivity(LoginPlatformActivity.class).setup().get();
        fill(screen, "ann@example.com", "secret12");
        idleUntil(screen::isFinishing);
        assertEquals("10001", UserManager.getInstance().getUserId());
        // After signing in, the screen starts the class named by LoginPlatformActivity.MAIN.
        assertEquals(LoginPlatformActivity.MAIN, shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefusedAndAnEmptyFieldIsNotSent() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        LoginPlatformActivity screen = Robolectric.buildActivity(LoginPlatformActivity.class).setup().get();
        fill(screen, "ann@example.com", "");
        // An empty password is caught on the screen, so no login request reaches the server.
        assertEquals(screen.getString(R.string.account_regist_password), Forms.errorOf(screen, R.id.etPassword));
        assertTrue(SERVER.received().stream().noneMatch(r -> r.path.equals("/v2/auth/login")));

        fill(screen, "ann@example.com", "wrong123");
        idleUntil(() -> Forms.errorOf(screen, R.id.etPassword) != null);
        // This test checks only that an error shows, not its text.
        assertNotNull(Forms.errorOf(screen, R.id.etPassword));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
