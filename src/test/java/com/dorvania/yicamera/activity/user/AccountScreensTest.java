/*
 * Exercises the Me section's account screens: password change, about and agreements, and feedback.
 * Each test starts signed in with a fresh account on SERVER. forgetConfig puts an empty AppConfig
 * back so that agreement URLs set in one test don't reach the next. reached and the feedback check
 * read SERVER's received requests by path, so a refusal shows up as a request that was never sent.
 * started pops a screen's next started activity, and login names the sign-in screen for the
 * current region.
 */
package com.dorvania.yicamera.activity.user;

import static com.dorvania.yicamera.LocalCloudApplication.SERVER;
import static com.dorvania.yicamera.LocalCloudApplication.idleUntil;
import static com.dorvania.yicamera.LocalCloudApplication.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.activity.WebViewActivity;
import com.dorvania.yicamera.activity.login.Forms;
import com.dorvania.yicamera.activity.login.LoginAreaSelectActivity;
import com.dorvania.yicamera.activity.login.LoginPlatformActivity;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.config.AdPathHelper;
import com.dorvania.yicamera.config.AppConfig;
import com.dorvania.yicamera.config.RegionConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.AccountArea;
import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Before
    public void signInAnn() throws Exception {
        SERVER.addAccount("ann@example.com", "oldpass12", "10001", "tok", "sec");
        assertEquals(CloudServer.OK, signIn("ann@example.com", "oldpass12"));
    }

    @After
    public void forgetConfig() {
        // The config is set through a static setter on AdPathHelper, so each test ends by
        // resetting it to an empty config.
        AdPathHelper.setAppConfig(new AppConfig(new JSONObject()));
    }

    private static boolean reached(String path) {
        // True when any request SERVER received had exactly this path.
        return SERVER.received().stream().anyMatch(r -> r.path.equals(path));
    }

    private static String started(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String login() {
        // Chooses the sign-in screen by region: LoginPlatformActivity in China, otherwise
        // LoginAreaSelectActivity.
        return (RegionConfig.isChina() ? LoginPlatformActivity.class : LoginAreaSelectActivity.class).getName();
    }

    private static UserPasswordChangeActivity change(String old, String new1, String new2) {
        // Types the old password and the new one twice, then taps Save; the caller checks the
        // errors or requests that follow.
        UserPasswordChangeActivity screen = Robolectric.buildActivity(UserPasswordChangeActivity.class).setup().get();
        Forms.type(screen, R.id.etOldPassword, old);
        Forms.type(screen, R.id.etNewPassword1, new1);
        Forms.type(screen, R.id.etNewPassword2, new2);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    @Test
    public void aWrongOldPasswordOrAMismatchedRepeatIsRefused() throws Exception {
        UserPasswordChangeActivity screen = change("oldpass12", "newpass34", "newpass35");
        assertEquals(screen.getString(R.string.account_err_enterNotMatch), Forms.errorOf(screen, R.id.etNewPassword2));
        // The mismatch is caught on the screen before any request goes to the server.
        assertFalse(reached("/v2/user/change_password"));

        screen = change("wrongpw12", "newpass34", "newpass34");
        // A final copy so that the lambda can capture it, since screen is reassigned.
        UserPasswordChangeActivity wrong = screen;
        idleUntil(() -> Forms.errorOf(wrong, R.id.etOldPassword) != null);
        assertEquals(screen.getString(R.string.account_err_password), Forms.errorOf(screen, R.id.etOldPassword));
        assertFalse(screen.isFinishing());
        // Signing in again with the old password shows that the password was not changed.
        assertEquals(CloudServer.OK, signIn("ann@example.com", "oldpass12"));
    }

    @Test
    public void theVersionShowsAndTheAgreementsOpenAndAreRevoked() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.others_app_version, "2.4.0_20210406"),
                ((TextView) about.findViewById(R.id.tvAppVersion)).getText().toString());
        about.findViewById(R.id.privacy_tv).performClick();
        assertEquals(AgreementPolicyActivity.class.getName(), started(about));

        // With the agreement config enabled, the policy page opens the configured URL in
        // WebViewActivity, passed as the path extra.
        AdPathHelper.setAppConfig(new AppConfig(new JSONObject().put("userAgreement", new JSONObject()
                .put("enabled", true).put("userAgreementUrl", SERVER.url() + "agreement.html")
                .put("privacyPolicyUrl", SERVER.url() + "privacy.html"))));
        AgreementPolicyActivity policy = Robolectric.buildActivity(AgreementPolicyActivity.class).setup().get();
        policy.findViewById(R.id.privacyPolicy).performClick();
        Intent page = shadowOf(policy).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(SERVER.url() + "privacy.html", page.getStringExtra("path"));

        policy.findViewById(R.id.btnRevoke).performClick();
        // Idling shows the posted dialog; its left button confirms the revoke.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog(policy).getDialog().findViewById(com.syvolin.base.R.id.btnAntsDialogLeft).performClick();
        idleUntil(policy::isFinishing);
        // The revoke sets the account's agreement to 0 on the server, signs out locally and opens
        // the sign-in screen.
        assertEquals(Integer.valueOf(0), AccountArea.agreementOf("10001"));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(login(), started(policy));
    }

    private static DialogFragment dialog(FragmentActivity activity) {
        // Looks the dialog up by the tag SimpleDialogFragment; the cast result is null when no
        // such fragment is added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SimpleDialogFragment");
    }

    @Test
    public void feedbackTextIsSentAndAnEmptyOneRefused() throws Exception {
        FaqAndFeedbackActivity help = Robolectric.buildActivity(FaqAndFeedbackActivity.class).setup().get();
        help.findViewById(com.yitechnology.kamihome.R.id.llFAQ).performClick();
        assertEquals(WebViewActivity.class.getName(), started(help));
        help.findViewById(R.id.llFeedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(help));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) feedback.findViewById(R.id.etFeedback)).setText("   ");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals(feedback.getString(R.string.others_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(reached("/v2/user/feedback"));

        ((TextView) feedback.findViewById(R.id.etFeedback)).setText("The night view is dark");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The screen finishes once the send completes; the request must carry the text as content
        // and the user id 10001.
        idleUntil(feedback::isFinishing);
        assertTrue(SERVER.received().stream().anyMatch(r -> r.path.equals("/v2/user/feedback")
                && "The night view is dark".equals(r.params.get("content")) && "10001".equals(r.params.get("userid"))));
    }
}
