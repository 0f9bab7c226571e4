/*
 * Tests the international sign-in screen. It covers signing in with e-mail and password,
 * third-party items that first ask for agreement in a dialog, the account sign-in screen opened
 * for a result, and a region chosen before signing in. Helpers tick the agreement and fill the
 * fields. Tests wait for the screen to finish or for an error line, then check the signed-in user,
 * the next started activity and the requests the server received. RegionConfig values are static,
 * so each test's starting values are captured when its instance is built and restored after it.
 */
package com.dorvania.yicamera.activity.login;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.MainActivity;
import com.dorvania.yicamera.activity.RegionSelectCountry;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.callback.CloudApi;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.RegionConfig;
import com.facebook.FacebookActivity;
import com.syvolin.babycam.BabyTestScreens;
import com.syvolin.base.ui.SimpleDialogFragment;

import org.json.JSONObject;
import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountArea;

/** Signing in with e-mail and password outside China. */
@RunWith(RobolectricTestRunner.class)
public class LoginPlatformInternationalActivityTest {
    /**
     * JUnit builds a new instance for each test, so these fields hold the region values as they
     * were before that test ran.
     */
    private final String pending = RegionConfig.pendingRegion;
    private final boolean extraFlag = RegionConfig.extraFlag;

    @After
    public void restoreRegion() {
        RegionConfig.pendingRegion = pending;
        RegionConfig.extraFlag = extraFlag;
        // Runs after every test, even one that fails, so the next test starts with the region
        // values it would otherwise have had.
        RegionConfig.restoreLocale();
    }

    private static LoginPlatformInternationalActivity open() {
        LoginPlatformInternationalActivity screen = Robolectric.buildActivity(LoginPlatformInternationalActivity.class).setup().get();
        // Ticks the user agreement; without it, signing in only shows a toast, as
        // withoutTheAgreementTickedNothingIsSent shows.
        screen.findViewById(R.id.llUserAgreement).performClick();
        return screen;
    }

    private static void fill(Activity screen, String account, String password) {
        Forms.type(screen, R.id.etEmail, account);
        Forms.type(screen, R.id.etPassword, password);
        // The click is made even when a field is empty, so the tests see the screen's own check
        // refuse it.
        screen.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void theRightPasswordSignsInAndOpensTheMainScreen() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        LoginPlatformInternationalActivity screen = open();
        fill(screen, "ann@example.com", "secret12");
        idleUntil(screen::isFinishing);
        assertEquals("10001", UserManager.getInstance().getUserId());
        // signing in here is the user's consent to the agreement
        assertEquals(Integer.valueOf(1), AccountArea.agreementOf("10001"));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersAnswerAndAnEmptyFieldIsRefused() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        LoginPlatformInternationalActivity screen = open();
        fill(screen, "ann@example.com", "");
        // An empty password is refused on the screen, and no /v2/auth/login request is sent.
        assertEquals(screen.getString(R.string.account_regist_password), Forms.errorOf(screen, R.id.etPassword));
        assertTrue(SERVER.received().stream().noneMatch(r -> r.path.equals("/v2/auth/login")));

        fill(screen, "ann@example.com", "wrong123");
        // The wrong password goes to the server, so the test waits until the server's error
        // appears under the field.
        idleUntil(() -> Forms.errorOf(screen, R.id.etPassword) != null);
        assertEquals(screen.getString(R.string.account_err_password), Forms.errorOf(screen, R.id.etPassword));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Taps the sign-in item, then agrees in the dialog it shows; gives the screen then opened. */
    private static Intent agreeTo(LoginPlatformInternationalActivity screen, View item) {
        item.performClick();
        // The dialog is found by its tag; if it is missing, the getDialog call below throws a
        // NullPointerException.
        SimpleDialogFragment agreement = (SimpleDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        // The right button agrees, and the screen then starts the chosen sign-in for a result.
        agreement.getDialog().findViewById(R.id.btnAntsDialogRight).performClick();
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theFacebookItemAgreedToOpensFacebooksSignIn() {
        LoginPlatformInternationalActivity screen = open();
        // The first child of rlLoginMethod is the Facebook item.
        Intent opened = agreeTo(screen, ((ViewGroup) screen.findViewById(R.id.rlLoginMethod)).getChildAt(0));
        // the SDK's own sign-in screen, which would ask Facebook's server
        assertEquals(FacebookActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theAccountItemSignsInOnItsOwnScreenAndOpensTheMainScreen() throws Exception {
        // The account name here is a number, entered on the account screen's plain EditText
        // fields.
        SERVER.addAccount("5550100", "secret12", "10001", "tok", "sec");
        LoginPlatformInternationalActivity screen = open();
        Intent opened = agreeTo(screen, screen.findViewById(R.id.tvUserLogin));
        // The account screen is built with the intent the login screen started, so it gets the
        // same extras.
        UserLoginActivity account = Robolectric.buildActivity(UserLoginActivity.class, opened).setup().get();
        ((EditText) account.findViewById(R.id.etAccount)).setText("5550100");
        ((EditText) account.findViewById(R.id.etLoginPassword)).setText("secret12");
        account.findViewById(R.id.btnLogin).performClick();
        idleUntil(account::isFinishing);

        // Hands the account screen's RESULT_OK back to the login screen, which then finishes and
        // opens the main screen.
        shadowOf(screen).receiveResult(opened, Activity.RESULT_OK, null);
        idleUntil(screen::isFinishing);
        assertEquals("10001", UserManager.getInstance().getUserId());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheAgreementTickedNothingIsSent() {
        LoginPlatformInternationalActivity screen = Robolectric.buildActivity(LoginPlatformInternationalActivity.class).setup().get();
        fill(screen, "ann@example.com", "secret12");
        assertEquals(screen.getString(R.string.account_login_disagreement), ShadowToast.getTextOfLatestToast());
        assertTrue(SERVER.received().stream().noneMatch(r -> r.path.equals("/v2/auth/login")));
    }

    @Test
    public void aRegionChosenBeforeSigningInIsFoundOnTheNextLookUp() throws Exception {
        SERVER.addAccount("ann@example.com", "secret12", "10001", "tok", "sec");
        RegionSelectCountry regions = Robolectric.buildActivity(RegionSelectCountry.class).setup().get();
        RecyclerView list = regions.findViewById(R.id.recyclerView);
        // Measuring with zero specs and then laying out over a full screen creates the view
        // holders the click needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirms the dialog the region click opened; the confirmation starts the sign-in screen,
        // and the test reuses that intent.
        BabyTestScreens.clickDialogButton(regions, true);
        Intent signIn = shadowOf(regions).getNextStartedActivity();

        LoginPlatformInternationalActivity screen = Robolectric.buildActivity(LoginPlatformInternationalActivity.class, signIn).setup().get();
        screen.findViewById(R.id.llUserAgreement).performClick();
        fill(screen, "ann@example.com", "secret12");
        // The wait ends when the sign-in clears RegionConfig.extraFlag.
        idleUntil(() -> !RegionConfig.extraFlag);

        JSONObject found = CloudApi.queryUserRegion("ann@example.com", RegionConfig.getCountryCode()).execute().body();
        // The server now reports region EU for the account, which is the region of the item at
        // position 1.
        assertEquals("EU", found.getJSONObject("data").getString("region"));
    }

    @Test
    public void theThirdPartySignInsAgreementNamesTheAppOfTheConfig() throws Exception {
        // the app config the cloud serves arrives once the start has run
        idleUntil(() -> "Camera".equals(AdPathHelper.getUserAgreement().appName));
        LoginPlatformInternationalActivity screen = open();
        ((ViewGroup) screen.findViewById(R.id.rlLoginMethod)).getChildAt(0).performClick();
        // Runs the queued main-thread work so the dialog fragment is added before the lookup by
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
        String text = ((TextView) dialog.getDialog().findViewById(R.id.tvThirdUserAgreement)).getText().toString();
        // The text is passed as the failure message, so a mismatch shows what the dialog said.
        assertTrue(text, text.contains("Camera user agreement"));
    }
}
